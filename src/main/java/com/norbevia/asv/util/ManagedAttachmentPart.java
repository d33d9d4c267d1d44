/*
 * Copies a SOAP attachment's data into a temporary file during construction, so the content no
 * longer depends on the message, and hands it out as a file stream that deletes the file when
 * closed. The file can therefore be read through one stream only: once a stream from
 * getInputStream is closed, the file is gone and a later call fails to open it. If the copy fails,
 * the partial file is deleted and an AgentServiceException with warn severity is thrown.
 */
package com.norbevia.asv.util;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.soap.SOAPException;

import org.apache.axis.attachments.AttachmentPart;
import org.apache.commons.io.IOUtils;

public class ManagedAttachmentPart
{
    private File m_temporaryFile;

    public ManagedAttachmentPart( AttachmentPart attachmentPart ) throws AgentServiceException
    {
        processAttachmentPart( attachmentPart );
    }

    private void processAttachmentPart( AttachmentPart attachmentPart ) throws AgentServiceException
    {
        BufferedOutputStream bos = null;
        try
        {
            m_temporaryFile = File.createTempFile( "ASV", ".att" );
            // This removes the file when the JVM exits if no stream is ever closed.
            m_temporaryFile.deleteOnExit();

            bos = new BufferedOutputStream( new FileOutputStream( m_temporaryFile ) );
            InputStream is = attachmentPart.getDataHandler().getInputStream();
            try
            {
                IOUtils.copy( is, bos );
            }
            finally
            {
                // The attachment's input stream is closed even when the copy fails.
                IOUtils.closeQuietly( is );
            }
            // Closing here flushes the buffered data before any stream reads the file; the close
            // in finally then has nothing left to write.
            bos.close();
        }
        catch ( SOAPException e )
        {
            if ( m_temporaryFile != null )
            {
                m_temporaryFile.delete();
            }
            throw new AgentServiceException( AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[] { e }, e, SeverityEnum.warn );
        }
        catch ( IOException e )
        {
            if ( m_temporaryFile != null )
            {
                m_temporaryFile.delete();
            }
            throw new AgentServiceException( AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[] { e }, e, SeverityEnum.warn );
        }
        finally
        {
            if ( bos != null )
            {
                try
                {
                    bos.close();
                }
                catch ( IOException e )
                {
                    // A failure while closing in finally is reported with info severity.
                    throw new AgentServiceException( AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[] { e }, e, SeverityEnum.info );
                }
            }
        }

    }

    public InputStream getInputStream() throws IOException
    {
        return new ManagedFileInputStream();
    }

    private class ManagedFileInputStream extends FileInputStream
    {
        public ManagedFileInputStream() throws IOException
        {
            super( m_temporaryFile );
        }

        public void close() throws IOException
        {
            // The stream is closed first so its file handle is released before the delete.
            super.close();
            if ( m_temporaryFile != null )
            {
                m_temporaryFile.delete();
            }
        }
    }
}
