// Stand-in for the platform's delivery service: the checks it makes on the delivery options of a memo.
package com.norbevia.standin.delivery;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import com.norbevia.developer.schemas.bibus._3.Option;

/**
 * What a memo needs before it can be sent: at least one recipient, every recipient well formed
 * (an e-mail address that parses strictly, a Content Manager path that is not blank), and a
 * subject. Each problem found is one line of text.
 */
final class MemoCheck
{
    /** Option names whose values are e-mail addresses; the other recipient options hold paths. */
    private static final String[] ADDRESS_OPTIONS = { "toAddress", "ccAddress", "bccAddress" };

    private MemoCheck()
    {
    }

    /** The problems of a memo with these options; empty when it can be sent. */
    static List<String> check(Option[] options)
    {
        List<String> problems = new ArrayList<String>();
        int recipients = 0;
        for (int i = 0; i < DeliveryRecord.RECIPIENT_OPTIONS.length; i++)
        {
            String name = DeliveryRecord.RECIPIENT_OPTIONS[i];
            List<String> values = DeliveryRecord.valuesOf(options, name);
            recipients += values.size();
            for (int j = 0; j < values.size(); j++)
            {
                if (isAddressOption(name))
                    checkAddresses(name, values.get(j), problems);
                else if (values.get(j) == null || values.get(j).trim().length() == 0)
                    problems.add("A recipient in '" + name + "' has an empty search path.");
            }
        }
        if (recipients == 0)
            problems.add("The memo has no recipients: none of to, cc, bcc, toAddress, ccAddress, bccAddress or notificationList is given.");

        List<String> subjects = DeliveryRecord.valuesOf(options, "subject");
        if (subjects.isEmpty() || subjects.get(0) == null || subjects.get(0).trim().length() == 0)
            problems.add("The memo has no subject.");
        return problems;
    }

    private static boolean isAddressOption(String name)
    {
        for (int i = 0; i < ADDRESS_OPTIONS.length; i++)
        {
            if (ADDRESS_OPTIONS[i].equals(name))
                return true;
        }
        return false;
    }

    /** A value may hold several addresses separated by ',' or ';'. */
    private static void checkAddresses(String name, String value, List<String> problems)
    {
        String[] addresses = value == null ? new String[] { "" } : value.split("[,;]");
        for (int i = 0; i < addresses.length; i++)
        {
            String address = addresses[i].trim();
            if (address.length() == 0)
            {
                problems.add("A recipient in '" + name + "' has an empty e-mail address.");
                continue;
            }
            try
            {
                new InternetAddress(address, true).validate();
            }
            catch (AddressException e)
            {
                problems.add("The e-mail address '" + address + "' in '" + name + "' is not valid: " + e.getMessage());
            }
        }
    }
}
