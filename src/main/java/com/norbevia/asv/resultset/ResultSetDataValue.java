/*
 * Holds one cell of a result set: presentation and raw strings, drill values, a locale and a
 * prompting flag. A value counts as null when its raw string is null. The two-argument constructor
 * replaces a null or empty raw string with the presentation string. getTopicValue chooses the text
 * to show: a localized no-data message for null, the presentation text for HTML, and the raw text
 * otherwise. getComparableValue converts the raw string into a typed Comparable using the schema
 * type name of a MetadataItem. The drill lookups scan the drill value array and return the first
 * match; update merges the non-null fields of another value.
 */
package com.norbevia.asv.resultset;

import com.norbevia.asv.i18n.AgsI18NCode;
import com.norbevia.developer.schemas.bibus._3.ParameterDataTypeEnum;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.util.LocaleUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.apache.axis.types.Time;
import org.apache.axis.types.UnsignedByte;
import org.apache.axis.types.UnsignedInt;
import org.apache.axis.types.UnsignedLong;
import org.apache.axis.types.UnsignedShort;

/**
 * The <code>ResultSetDataValue</code> instance represents
 * the data contained in the data columns of the result set (Data). You
 * use this data to fill a visualization.
 */

public class ResultSetDataValue
{
	
	/**
	 * Presentation value.
	 */
	private String m_presentationValue;
	
	/**
	 * Raw value.
	 */
	private String m_rawValue;
	

	
	/**
	 * This may be null, and both drill lookups treat null as having no drill values.
	 */
	private ResultSetDrillValue[] m_drillValues;
	
	/**
	 * Locale used by the value
	 */
	private Locale m_locale;
	/**
	 * Whether the value is used for prompting.
	 */
	private boolean m_prompting;

	/**
	 * Both strings stay null, so isNull returns true.
	 */
	public ResultSetDataValue()
	{
		m_presentationValue = null;
		m_rawValue = null;
	}

	/**
	 * @param rawValue The value of the result set data item.
	 * @param presentationValue The report presentation value.
	 */
	public ResultSetDataValue( String rawValue, String presentationValue )
	{
		m_presentationValue = presentationValue;
		// For example, ("", "1,234") stores raw "1,234", while ("", null) leaves raw null, so that
		// value is null.
		if ( rawValue != null && rawValue.length() > 0 )
			m_rawValue = rawValue;
		else
			m_rawValue = m_presentationValue;
	}

	/**
	 * Tells whether the object contains a NULL value.
	 * @return True if value is NULL otherwise false.
	 */
	public boolean isNull()
	{
		return m_rawValue == null;
	}

	/**
	 * Tells whether the object contains an empty value.
	 * @return True if value is empty otherwise false.
	 */
	public boolean isEmpty()
	{
		// Empty means both strings are non-null and contain only whitespace, so a null value is
		// never empty.
		boolean isEmpty = m_presentationValue != null && m_presentationValue.trim().length() <= 0;
		isEmpty = isEmpty && m_rawValue != null &&  m_rawValue.trim().length() <= 0;
		return isEmpty;
	}

	/**
	 * Returns a "No data available" message.
	 */
	public String getNullMessage( Locale locale )
	{
		if ( locale == null )
			locale = Locale.getDefault();
		// A null locale falls back to the JVM default, and its string form is turned into a
		// content locale for the message lookup.
		return I18NUtil.getMessage( AgsI18NCode.MSG_AGS_NO_DATA, null, LocaleUtil.createContentLocale( locale.toString() ) );
	}


	public String getPresentationValue()
	{
		return m_presentationValue;
	}

	public String getRawValue()
	{
		return m_rawValue;
	}

	public String getTopicValue( ResultSetTypeEnum type )
	{
		if ( isNull() )
		{
			// The stored locale may be null; getNullMessage handles that case.
			return getNullMessage( m_locale );
		}
		if ( ResultSetTypeEnum.HTML.equals(type) )
		{
			// HTML output uses the presentation text unless it is null or empty.
			return m_presentationValue != null && !"".equals(m_presentationValue) ? m_presentationValue : m_rawValue;
		}
		else
		{
			return m_rawValue;
		}
	}

	public String getTopicValue()
	{
		return getTopicValue( ResultSetTypeEnum.XML );
	}

	public String getMunDrillValue(String drillPath, String parameter){
		
		for( int i = 0; m_drillValues != null && i < m_drillValues.length; i++ )
		{
			// This matches only drill parameters of type memberUniqueName.
			if( m_drillValues[i].matches( drillPath, parameter, ParameterDataTypeEnum.memberUniqueName ) )
			{
				return m_drillValues[i].getDrillValue();
			}
		}
		return null;
	}
	public String getDrillValue( String drillPath, String parameter )
	{
		for( int i = 0; m_drillValues != null && i < m_drillValues.length; i++ )
		{
			if( m_drillValues[i].matches( drillPath, parameter ) )
			{
				return m_drillValues[i].getDrillValue();
			}
		}
		return null;
	}
	/**
	 * Only non-null fields of rhs overwrite this value; the prompting flag is not merged.
	 */
	void update(ResultSetDataValue rhs)
	{
		if (rhs.m_rawValue != null)
		{
			m_rawValue = rhs.m_rawValue;
		}
		if (rhs.m_presentationValue != null)
		{
			m_presentationValue = rhs.m_presentationValue;
		}
		if (rhs.m_drillValues != null)
		{
			m_drillValues = rhs.m_drillValues;
		}
		if (rhs.m_locale != null)
		{
			m_locale = rhs.m_locale;
		}
	}


	public boolean equals( Object obj )
	{
		boolean result = false;
		if ( obj instanceof ResultSetDataValue )
		{
			ResultSetDataValue rsdv = (ResultSetDataValue)obj;
			// Two null values are equal, and two empty values are equal whatever their whitespace.
			// Otherwise the presentation text (compared null-safely) and the raw text must both
			// match, and !isNull() guarantees the raw text is non-null.
			if ( isNull() && rsdv.isNull() )
				result = true;
			else if ( isEmpty() && rsdv.isEmpty() )
				result = true;
			else if ( !isNull() && 
					Objects.equals(m_presentationValue, rsdv.getPresentationValue()) && 
					m_rawValue.equals(rsdv.getRawValue()) )
				result = true;
		}

		return result;
	}

	public int hashCode()
	{
		// Null values hash to 0 and empty values to 1, matching the first two equality cases in
		// equals.
		if ( isNull() )
			return 0;
		if ( isEmpty() )
			return 1;
		return ( m_presentationValue != null ? m_presentationValue.hashCode() : 0 );
	}

	/**
	 * Returns the Drill Values
	 */
	public ResultSetDrillValue[] getDrillValues()
	{
		return m_drillValues;
	}

	public void setDrillValues(ResultSetDrillValue[] drillValues)
	{
		m_drillValues = drillValues;
	}

	/**
	 * Gets the locale.
	 * @return locale
	 */
	public Locale getLocale() 
	{
		return m_locale;
	}

	/**
	 * Sets the locale.
	 * @param locale The locale to set
	 */
	public void setLocale( Locale locale ) 
	{
		m_locale = locale;
	}

	
	/**
     * @return Returns the prompting.
     */
    public boolean isPrompting() {
        return m_prompting;
    }
    /**
     * @param prompting The prompting to set.
     */
    public void setPrompting(boolean prompting) {
        m_prompting = prompting;
    }
    public Comparable getComparableValue(
    		MetadataItem metadataItem)
    {
    	
    	Comparable ret_value = null;
    	
    	// A null metadata item gives a null result.
    	if( metadataItem != null )
		{
    		String type = metadataItem.type();
			String value = getRawValue();

			ret_value = getValue(value,type);
			
		} // end of if()
    	
    	
    	return ret_value;
    	
    } // end of getComparableValue()
	
    private Comparable getValue(
		String value,
		String type)
	{
		// converts the raw value to an object of the given schema type
		Object ret_value = value;
		
		// A null type, or a null or empty value, returns the value unchanged.
		if (type != null && 
				value != null &&
				!value.equals(""))
		{

			// Type names are compared ignoring case and accept both the xs: prefix form and the
			// xsd form.
			if (type.compareToIgnoreCase("xs:string")==0 ||
				type.compareToIgnoreCase("xsdString")==0)
			{
				ret_value = value;
				
			}
			else if (type.compareToIgnoreCase("xs:int")==0 ||
					type.compareToIgnoreCase("xsdInt")==0)
			{
				// Malformed numeric text throws NumberFormatException to the caller, unlike the
				// date branches, which fall back to the string.
				ret_value = new Integer(value);
				
			}
			else if (type.compareToIgnoreCase("xs:float")==0 ||
					type.compareToIgnoreCase("xsdFloat")==0)
			{
				ret_value = new Float(value);
				
			}
			else if (type.compareToIgnoreCase("memberUniqueName")==0  ||
					type.compareToIgnoreCase("memberUniqueName")==0)
			{
				ret_value = value;
				
			}
			else if (type.compareToIgnoreCase("xs:credential")==0 ||
					type.compareToIgnoreCase("credential")==0)
			{
				ret_value = value;
				
			}
			else if (type.compareToIgnoreCase("xs:byte")==0 ||
					type.compareToIgnoreCase("xsdByte")==0)
			{
				ret_value = new Byte(value);
				
			}
			else if (type.compareToIgnoreCase("xs:decimal")==0 ||
					type.compareToIgnoreCase("xsdDecimal")==0)
			{
				ret_value = new BigDecimal(value);
				
			}
			else if (type.compareToIgnoreCase("xs:double")==0 ||
					type.compareToIgnoreCase("xsdDouble")==0)
			{
				ret_value = new Double(value);
				
			}
			else if (type.compareToIgnoreCase("xs:long")==0 ||
					type.compareToIgnoreCase("xsdLong")==0)
			{
				ret_value = new Long(value);
				
			}
			else if (type.compareToIgnoreCase("xs:short")==0 ||
					type.compareToIgnoreCase("xsdShort")==0)
			{
				ret_value = new Short(value);
				
			}
			else if (type.compareToIgnoreCase("xs:time")==0 ||
					type.compareToIgnoreCase("xsdTime")==0)
			{
				 Time time = new Time(value);
				 // The Axis Time is converted through a Calendar into a Date.
				 ret_value = time.getAsCalendar().getTime();
					
			} 
			else if (type.compareToIgnoreCase("xs:unsignedByte")==0  ||
					type.compareToIgnoreCase("xsdUnsignedByte")==0)
			{
				ret_value = new UnsignedByte(value);
				
			}
			else if (type.compareToIgnoreCase("xs:unsignedInt")==0 ||
					type.compareToIgnoreCase("xsdUnsignedInt")==0)
			{
				ret_value = new UnsignedInt(value);
				
			}
			else if (type.compareToIgnoreCase("xs:unsignedLong")==0 ||
					type.compareToIgnoreCase("xsdUnsignedLong")==0)
			{
				ret_value = new UnsignedLong(value);
				
			}
			else if (type.compareToIgnoreCase("xs:unsignedShort")==0 ||
					type.compareToIgnoreCase("xsdUnsignedShort")==0)
			{
				ret_value = new UnsignedShort(value);
				
			}
			else if (type.compareToIgnoreCase("xs:duration")==0 ||
					type.compareToIgnoreCase("xsdDuration")==0)
			{
				ret_value = value;
				
			} 
			else if (type.compareToIgnoreCase("xs:dateTime")==0 ||
					type.compareToIgnoreCase("xsdDateTime")==0)
			{
				// The pattern requires milliseconds and a literal Z and parses the text in UTC.
				// Text that does not match stays a String.
				java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					ret_value = formatter.parse(value);
				} catch (ParseException e) {
					ret_value = value;
				}
			}
			else if (type.compareToIgnoreCase("xs:date")==0 ||
					type.compareToIgnoreCase("xsdDate")==0)
			{
				// No time zone is set, so the date is parsed in the JVM default zone.
				java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat ("yyyy-MM-dd");
				try {
					ret_value = formatter.parse(value);
				} catch (ParseException e) {
					ret_value = value;
				}
			}
			
			else
				ret_value = value;
			
		} // end of if()
    	
    	return (Comparable) ret_value;
		
	} // end of getValue()

}
