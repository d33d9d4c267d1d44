// Stand-in for the platform's access-manager sign-in (CAM logon) as a service sees it.
package com.norbevia.jsmcommon.soap.service;

import java.util.UUID;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.CAMPassport;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * Signs a request in. Plain stand-in: every request is accepted as the user its header names;
 * a header without a passport is given a new one, so the calls made for the request carry it.
 */
public class Authenticator
{
    /**
     * @throws EMFSecurityException when there is no header to sign in with
     */
    public void logon(JobBiBusHeaders headers) throws EMFSecurityException, SDKClientException
    {
        BiBusHeader header = headers == null ? null : headers.getBiBusHeader();
        if (header == null)
        {
            throw new EMFSecurityException("The request has no biBusHeader to sign in with");
        }
        CAM cam = header.getCAM();
        if (cam == null)
        {
            cam = new CAM();
            header.setCAM(cam);
        }
        if (cam.getCAMPassport() == null)
        {
            CAMPassport passport = new CAMPassport();
            passport.setId(UUID.randomUUID().toString());
            cam.setCAMPassport(passport);
        }
    }
}
