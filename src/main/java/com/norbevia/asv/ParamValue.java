package com.norbevia.asv;

/**
 * This class represents a single parameter value for an agent condition.
 * It simply wraps the parameter on the back-end side ([use]) and the value
 * the end-user will see ([display]).
 */
public class ParamValue implements Comparable
{
    /**
     * Identity rests on m_use alone. Equality, hash code and ordering all ignore m_display.
     */
    private String  m_use;
    private String  m_display;

    public ParamValue (String use, String display)
    {
        m_use     = use;
        m_display = display;
    }
    /**
     * Returns the value used by the server
     */ 
    public String use ()
    {
        return m_use;
    }
    /**
     * Returns the value displayed to the user.
     */ 
    public String display ()
    {
        return m_display;
    }
    /** 
     * Two <code>ParamValue</code>s are equal if their <code>use</code> fields
     * are equal.
     */
    public boolean equals (Object obj)
    {
        if (obj instanceof ParamValue)
        {
            ParamValue o = (ParamValue) obj;
            // m_use must not be null, or this throws. Values with the same use but different
            // display text are equal.
            return o.m_use.equals(m_use);
        }
        else
        {
            return false;
        }         
    }
    /**
     * Returns <code>use.hashCode()</code>.
     */ 
    public int hashCode ()
    {
        return m_use.hashCode();
    }
    /**
     * Compares two ParamValue objects.
     * @returns a negative integer, zero, or a positive integer as this
     * ParamValue is less than, equal to, or greater than the specified object. 
     */
    public int compareTo (Object obj)
    {
        // Only ParamValue may be compared, or the cast throws. The ordering is consistent with
        // equals.
        ParamValue o = (ParamValue) obj;
        return m_use.compareTo(o.m_use);
    }
};
