package com.norbevia.asv.resultset;

/**
 * <p>The MetadataItem class is a container class holding the information
 * as reported by the schemaData section of the Data Workbench result
 * set.</p>
 */
public class MetadataItem 
{
	//
 	// data members
 	//
 	// these are the basic metadata members for any item
 	private String m_name;
 	private String m_type;
 	private String m_length;
 	
 	// these are the dataWorkbench extensions, which may or
 	// may not be present.
 	private String m_capability;
 	private String m_caption;
 
 	// this is the expression to be used to compose the topic expression
 	private String m_expression;
 	private String m_mun;
 
 	//
 	// methods
 	//
 	/**
 	 * Constructor
 	 **/
 	public MetadataItem(
 		String name,
		String type,
		String length,
		String capability,
		String caption)
 	{
		m_name = name;
		m_type = type;
		m_length = length;
		m_capability = capability;
		m_caption = caption;
		
		// the expression is simply [name]
		m_expression = "[" + name + "]";
 
 	} // end of five-parameter constructor
 	
 	
 	/**
     * Constructor
     **/
    public MetadataItem(
        String name,
        String type,
        String length)
    {
        // Delegates with a null mun, so capability is "SimpleType" and caption is empty.
        this(name, type, length, null);
    } // end of three-parameter constructor
    
    /**
     * Constructor
     **/
    public MetadataItem(
        String name,
        String type,
        String length,
        String mun)
    {
        // Unlike the five-parameter constructor, this one needs a non-null name. It doubles any
        // ']', so a]b gives the expression [a]]b].
        m_name = name;
        m_type = type;
        m_length = length;
        m_capability = "SimpleType";
        m_caption = "";
        
        // the expression is [name], with any ']' in the name doubled
        m_expression = "[" + name.replaceAll("\\]", "]]") + "]";
        m_mun = mun;
 
    } // end of constructor
    
    public String name()
    {
    	return m_name;
    	
    } // end of name()
    
    public String type()
    {
 		return m_type;
 
 	} // end of type()
 
	/**
	 * Package-private, so only classes in this package can change the type after construction.
	 */
	void setType(String type)
 	{
 		m_type = type;
 	}
	
 	public String length()
 	{
 		return m_length;
 
 	} // end of length()
 
 
 	public String caption()
 	{
 		return m_caption;
 
 	} // end of caption()
 	
	public String capability()
	{
		return m_capability;

	} // end of capability()
	
	public String expression()
	{
		return m_expression;

	} // end of expression()

	/**
	 * The topic carries the bracketed expression, so lookups by topic depend on the escaping done
	 * in the constructor.
	 */
	public ResultSetTopic makeTopic()
	{
		return new ResultSetTopic(m_name, m_expression);

	}// end of makeTopic()
	
	public String getMun(){
		return m_mun;
	}


} // end of class MetadataItem
