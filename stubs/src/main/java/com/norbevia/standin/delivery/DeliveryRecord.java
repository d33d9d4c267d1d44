// Stand-in for the platform's delivery service: one request it was asked to carry out, as it recorded it.
package com.norbevia.standin.delivery;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.util.OptionUtils;

/**
 * A run or runSpecification the delivery service received: what it was given and what it made of
 * it (a memo to send, a news item to publish or take down), with the problems the memo checks
 * found. Option values are read by name with {@link #getOptionValues(String)}.
 */
public class DeliveryRecord
{
    /** What a request asks the delivery service to do, told by its options. */
    public enum Kind
    {
        /** Send a memo: the options carry delivery options (recipients, subject, body). */
        MEMO,
        /** Publish the news item of a news item task (option createItem). */
        NEWS_ITEM_CREATE,
        /** Take the news item of a news item task down (option deleteItem). */
        NEWS_ITEM_DELETE,
        /** Neither delivery nor news item options. */
        OTHER
    }

    /** Option names of the memo recipients: Content Manager paths, then e-mail addresses. */
    static final String[] RECIPIENT_OPTIONS = {
        "to", "cc", "bcc", "notificationList", "toAddress", "ccAddress", "bccAddress"
    };

    private final int number;
    private final String operation;
    private final String objectPath;
    private final String specification;
    private final String user;
    private final String signer;
    private final ParameterValue[] parameters;
    private final Option[] options;
    private final Kind kind;
    private final List<String> problems;

    DeliveryRecord(int number, String operation, String objectPath, String specification, String user,
            String signer, ParameterValue[] parameters, Option[] options, List<String> problems)
    {
        this.number = number;
        this.operation = operation;
        this.objectPath = objectPath;
        this.specification = specification;
        this.user = user;
        this.signer = signer;
        this.parameters = parameters == null ? new ParameterValue[0] : parameters.clone();
        this.options = options == null ? new Option[0] : options.clone();
        this.kind = kindOf(this.options);
        this.problems = Collections.unmodifiableList(new ArrayList<String>(problems));
    }

    /** The kind of a request with these options. */
    static Kind kindOf(Option[] options)
    {
        if (!valuesOf(options, "createItem").isEmpty())
            return Kind.NEWS_ITEM_CREATE;
        if (!valuesOf(options, "deleteItem").isEmpty())
            return Kind.NEWS_ITEM_DELETE;
        for (int i = 0; options != null && i < options.length; i++)
        {
            if (options[i] instanceof DeliveryOption)
                return Kind.MEMO;
        }
        return Kind.OTHER;
    }

    /** The request's number, 1 for the first the service received. */
    public int getNumber()
    {
        return number;
    }

    /** "run" or "runSpecification". */
    public String getOperation()
    {
        return operation;
    }

    /** The path of the object run (the memo or news item task); null for a specification. */
    public String getObjectPath()
    {
        return objectPath;
    }

    /** The text of the specification run; null for a run of an object. */
    public String getSpecification()
    {
        return specification;
    }

    /** The CAM credential path of the caller's header, or null. */
    public String getUser()
    {
        return user;
    }

    /** The component that signed the request as trusted (signNextRequest), or null. */
    public String getSigner()
    {
        return signer;
    }

    public ParameterValue[] getParameters()
    {
        return parameters.clone();
    }

    public Option[] getOptions()
    {
        return options.clone();
    }

    public Kind getKind()
    {
        return kind;
    }

    /** The memo's subject, or the news item's name; null when the options have none. */
    public String getSubject()
    {
        List<String> values = getOptionValues(kind == Kind.MEMO ? "subject" : "itemName");
        return values.isEmpty() ? null : values.get(0);
    }

    /** Every recipient of the memo (paths and addresses, in option order to, cc, bcc, ...). */
    public List<String> getRecipients()
    {
        List<String> recipients = new ArrayList<String>();
        for (int i = 0; i < RECIPIENT_OPTIONS.length; i++)
            recipients.addAll(getOptionValues(RECIPIENT_OPTIONS[i]));
        return recipients;
    }

    /** What the memo checks found wrong; empty for a memo that was sent, or for a news item. */
    public List<String> getProblems()
    {
        return problems;
    }

    /**
     * The values of the options of that name, as text: each element of an array value, the
     * {@code _value} of a simple-content value, a string as it is.
     */
    public List<String> getOptionValues(String name)
    {
        return valuesOf(options, name);
    }

    static List<String> valuesOf(Option[] options, String name)
    {
        List<String> values = new ArrayList<String>();
        for (int i = 0; options != null && i < options.length; i++)
        {
            if (options[i] != null && name.equals(OptionUtils.getOptionName(options[i])))
                addText(values, readValue(options[i]));
        }
        return values;
    }

    /** The value of an option, read with its getValue(); null when it has none. */
    private static Object readValue(Option option)
    {
        try
        {
            Method getter = option.getClass().getMethod("getValue");
            return getter.invoke(option);
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("cannot read the value of option " + OptionUtils.getOptionName(option), e);
        }
    }

    private static void addText(List<String> values, Object value)
    {
        if (value == null)
            return;
        if (value.getClass().isArray())
        {
            for (int i = 0; i < Array.getLength(value); i++)
                addText(values, Array.get(value, i));
            return;
        }
        try
        {
            // simple-content types (AddressSMTP, SearchPath...) hold their text in _value
            Method getter = value.getClass().getMethod("get_value");
            values.add(String.valueOf(getter.invoke(value)));
        }
        catch (NoSuchMethodException e)
        {
            values.add(value.toString());
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("cannot read " + value.getClass().getName(), e);
        }
    }

    /** The line the service logs for the request. */
    public String toString()
    {
        StringBuilder line = new StringBuilder();
        line.append("Delivery #").append(number).append(' ').append(operation).append(' ').append(kind);
        if (objectPath != null)
            line.append(" of ").append(objectPath);
        if (kind == Kind.MEMO)
            line.append(": to ").append(getRecipients()).append(", subject '").append(getSubject()).append('\'');
        else if (kind == Kind.NEWS_ITEM_CREATE)
            line.append(": item '").append(getSubject()).append('\'');
        if (user != null)
            line.append(", for ").append(user);
        if (!problems.isEmpty())
            line.append(", not sent: ").append(problems);
        return line.toString();
    }
}
