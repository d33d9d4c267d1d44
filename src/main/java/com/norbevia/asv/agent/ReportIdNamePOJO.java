package com.norbevia.asv.agent;

/**
 * Id (search path store ID) and default name of an agent's report task, kept so that memo tasks
 * can be checked for the reports they attach.
 */
public class ReportIdNamePOJO
{
    private String m_id;
    private String m_name;

    public ReportIdNamePOJO(String id, String name)
    {
        m_id = id;
        m_name = name;
    }

    public String getId()
    {
        return m_id;
    }

    public String getName()
    {
        return m_name;
    }
}
