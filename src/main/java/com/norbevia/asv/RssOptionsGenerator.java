/*
 * Builds the RssOption arrays that describe a news item to create or delete, and checks RSS task
 * step objects before they run. generateOptions always emits an item-state option. When creating,
 * it adds name, description and screen-tip texts, with result-set topics filled in and the length
 * capped, then a link option chosen by the task subclass. validate collects warning and error
 * messages for a missing title, link or channel, calling validateLinkEntry to query the content
 * manager for the linked object's class. All members are static and share only the two length
 * limits.
 */
package com.norbevia.asv;

import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetMessageBuilder;
import com.norbevia.asv.resultset.ResultSetTypeEnum;
import com.norbevia.developer.schemas.bibus._3.AgentOutputEnum;
import com.norbevia.developer.schemas.bibus._3.AgentOutputEnumProp;
import com.norbevia.developer.schemas.bibus._3.AnyURIProp;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseRSSTask;
import com.norbevia.developer.schemas.bibus._3.ClassEnum;
import com.norbevia.developer.schemas.bibus._3.ClassEnumProp;
import com.norbevia.developer.schemas.bibus._3.MultilingualString;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.RssOption;
import com.norbevia.developer.schemas.bibus._3.RssOptionAnyURI;
import com.norbevia.developer.schemas.bibus._3.RssOptionEnum;
import com.norbevia.developer.schemas.bibus._3.RssOptionSearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.RssOptionString;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.ShortcutAgentRSSTask;
import com.norbevia.developer.schemas.bibus._3.ShortcutRSSTask;
import com.norbevia.developer.schemas.bibus._3.UrlRSSTask;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.CafUtilities;
import com.norbevia.jsmcommon.util.ObjectModelClassEnum;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.axis.AxisFault;

/**
 *  Creates an array of RssOptions to be provided for creation of an RSSNewsItem.
 */
public class RssOptionsGenerator {

	/**
	 * Character cap for item name and screen-tip text, applied in replaceTopics before the
	 * ellipsis is added.
	 */
	private static int NAME_LENGTH = 255;
	/**
	 * Character cap for item description text, also enforced in replaceTopics.
	 */
	private static int DESCRIPTION_LENGTH = 1024;

    public static final RssOption[] generateOptions(BaseAgent agent, BaseRSSTask rssTask, ResultSet rs, boolean createItem) throws AgentServiceException {
		// Passes warn as the severity, so whether the text options are built depends on how
		// compareSeverity ranks error against warn.
		return generateOptions(agent, rssTask, rs, createItem, SeverityEnum.warn);
	}

    /**
     * Generate a set of options to set on a task step object.
     * 
     * @param agent agent.
     * @param rssTask task step object.
     * @param rs resultset.
     * @param createItem create.
     * @param severity severity.
     * @return array of created options.
     * @throws AgentServiceException error occurred.
     */
    public static final RssOption[] generateOptions(BaseAgent agent, BaseRSSTask rssTask, ResultSet rs, boolean createItem, SeverityEnum severity) throws AgentServiceException {
		ArrayList<RssOption> rssOptions = new ArrayList<RssOption>();
		
		// The create or delete marker is always the first element, so a delete request yields a
		// one-element array.
		rssOptions.add(generateItemStateOption(createItem));
				
		if (createItem) {
			// Text options are added only when compareSeverity returns a positive value for error
			// against the given severity; otherwise a created item carries just the state and link
			// options.
			if (ObjectModelUtil.compareSeverity(SeverityEnum.error, severity) > 0) {
				if (rssTask.getDescription() != null) {
					rssOptions.addAll(Arrays.asList(createDescriptionOption(rssTask.getDescription().getValue(), rs)));
				}
	
				if (rssTask.getTitle() != null) {
					rssOptions.addAll(Arrays.asList(createNameOption(rssTask.getTitle().getValue(), rs)));
				}
				
				if (rssTask.getScreenTip() != null) {
					rssOptions.addAll(Arrays.asList(createScreenTipOption(rssTask.getScreenTip().getValue(), rs)));
				}
			}
			
			// Added last; createLinkOption returns null for a link it cannot resolve and throws
			// for a URL that fails validation, and that exception leaves this method.
			rssOptions.add(createLinkOption(agent, rssTask));				
		}
	
		RssOption[] options = new RssOption[rssOptions.size()];
		
		rssOptions.toArray(options);
		
		return options;
	}

    public static final I18NMessage[] validate(BaseRSSTask rssTask, JobBiBusHeaders headers) {
        ArrayList<I18NMessage> validations = new ArrayList<I18NMessage>();

        MultilingualString[] titles = (rssTask.getTitle() != null) ? rssTask.getTitle().getValue() : null;
        String title_string = (titles != null && titles.length > 0 && titles[0] != null) ? titles[0].getValue() : null;

        // An empty first title counts as missing; the default name, or "?" when there is none,
        // then labels this and every later message.
        if (title_string == null || "".equals(title_string)) {
            title_string = (rssTask.getDefaultName() != null) ? rssTask.getDefaultName().getValue() : "?";
            validations.add(new I18NMessage(AsvI18NCode.MSG_ASV_NEWSITEM_MISSING_TITLE, new Object[] {title_string}, SeverityEnum.warn));
        }

        // A shortcut must point to an object: a missing search path, or a path to an agent, is
        // reported as a missing link; any other path is fetched to check its class.
        if (rssTask instanceof ShortcutRSSTask) {
            BaseClassArrayProp shortcutLink = ((ShortcutRSSTask)rssTask).getLink();
            SearchPathSingleObject link = ObjectModelUtil.getSearchPath(shortcutLink, 0);

            if (link == null) {
            	validations.add(new I18NMessage(AsvI18NCode.MSG_ASV_NEWSITEM_MISSING_LINK, new Object[] {title_string}, SeverityEnum.error));    
            } else if (ObjectModelUtil.isAgentSearchPath(link.get_value())) {
            	validations.add(new I18NMessage(AsvI18NCode.MSG_ASV_NEWSITEM_MISSING_LINK, new Object[] {title_string}, SeverityEnum.error));
            } else {
                // A null code means the linked object exists and has an accepted class.
                I18NCode code = validateLinkEntry(headers, link);
                
				if (code != null) {
					validations.add(new I18NMessage(code, new Object[] {title_string}, SeverityEnum.error));
				}
            }
        }

        if (rssTask instanceof ShortcutAgentRSSTask) {
            AgentOutputEnumProp aoep = ((ShortcutAgentRSSTask) rssTask).getLink();
            AgentOutputEnum aoe = (aoep != null) ? aoep.getValue() : null;
            
            // Only the hotList output is accepted as the link of an agent shortcut; a null prop, a
            // null value or any other output is an error.
            if (aoe == null || ! "hotList".equals(aoe.getValue())) {
    			validations.add(new I18NMessage(AsvI18NCode.MSG_ASV_NEWSITEM_MISSING_LINK, new Object[] {title_string}, SeverityEnum.error));
            }
        } else if (rssTask instanceof UrlRSSTask) {
        	String uri = ObjectModelUtil.getUri(((UrlRSSTask) rssTask).getLink());
        	
        	// A URL task without a URI is only a warning, while a URI that CafUtilities rejects is
        	// an error.
        	if (uri == null) {
        		validations.add(new I18NMessage(AsvI18NCode.MSG_ASV_NEWSITEM_MISSING_LINK, new Object[] {title_string}, SeverityEnum.warn));
        	} else {
            	I18NCode code = validateURL(uri);

            	if (code != null) {
            		validations.add(new I18NMessage(code, new Object[] {title_string}, SeverityEnum.error));
            	}
        	}
        }
        
        BaseClassArrayProp channel = rssTask.getChannel();
        SearchPathSingleObject channel_path = ObjectModelUtil.getSearchPath(channel, 0);        

        // Every task type needs a channel; the first search path of the channel prop is taken as
        // its location.
        if (channel_path == null) {
        	validations.add(new I18NMessage(AsvI18NCode.MSG_ASV_NEWSITEM_MISSING_LOCATION, new Object[] {title_string}, SeverityEnum.error));        	
        }
          
        I18NMessage[] messages = new I18NMessage[validations.size()];
          
        validations.toArray(messages);

        return messages;
    }

    /**
     * Returns the invalid-domain code for a URI that CafUtilities rejects, and null otherwise.
     */
    public static I18NCode validateURL(String uri) {
    	I18NCode code = null;

    	if (! CafUtilities.isValidURL(uri)) {
    		 code = AsvI18NCode.MSG_ASV_NEWSITEM_INVALID_DOMAIN;
		}

    	return code;
    }    
    
    /**
     * Returns null when the linked object has an accepted class, and the invalid-link code when
     * its class is not accepted or the lookup fails with an Axis, SDK client or security
     * exception.
     */
    public static I18NCode validateLinkEntry(JobBiBusHeaders headers, SearchPathSingleObject link) {
        I18NCode msgCode = null;
        ContentManagerServiceClientPort port = null;
        try {
	    	// With no headers given, they are built from the BiBus header of the current call.
	    	if (headers == null) {
	            headers = new JobBiBusHeaders(BiBusUtilities.extractBiBusHeader());
	    	}
	        port = Client.instance().getContentManagerServiceClient(headers);
    		port.setLogCategory(ASVCategory.RUNTIME);
    		// Only objectClass and searchPath are requested, because isValidType needs just the
    		// class.
    		BaseClass base = ObjectModelUtil.getBaseClass(port, link, new PropEnum[] {PropEnum.objectClass, PropEnum.searchPath});
    		ClassEnumProp typeProp = base.getObjectClass();
    		ClassEnum type = typeProp.getValue();
    		boolean result = isValidType(type);
    		if(!result) {
    			msgCode = AsvI18NCode.MSG_ASV_NEWSITEM_INVALID_LINK;
    		}
        } catch (AxisFault e) {
        	msgCode = AsvI18NCode.MSG_ASV_NEWSITEM_INVALID_LINK;
        } catch (SDKClientException e) {
        	msgCode = AsvI18NCode.MSG_ASV_NEWSITEM_INVALID_LINK;
        } catch (EMFSecurityException e) {
        	msgCode = AsvI18NCode.MSG_ASV_NEWSITEM_INVALID_LINK;
        } finally {
        	// The port is closed on every path, including the caught exceptions.
        	if (port != null) {
        	    port.close();
        	}
        }
        
        return msgCode;
    }

    /**
     * Accepts nine classes: query, analysis, report view, report, active report, document,
     * POWERPLAY8REPORT, POWERPLAY8REPORTVIEW and document content; every other class returns
     * false.
     */
    private static boolean isValidType(ClassEnum type) {
    	boolean result = false;
		if (ObjectModelClassEnum.QUERY.equals(type) || ObjectModelClassEnum.ANALYSIS.equals(type) || ObjectModelClassEnum.REPORT_VIEW.equals(type) || ObjectModelClassEnum.REPORT.equals(type) || ObjectModelClassEnum.ACTIVE_REPORT.equals(type) || ObjectModelClassEnum.DOCUMENT.equals(type) || ObjectModelClassEnum.POWERPLAY8REPORT.equals(type) || ObjectModelClassEnum.POWERPLAY8REPORTVIEW.equals(type)) {
			result = true;
		}
		if (ObjectModelClassEnum.DOCUMENT_CONTENT.equals(type)) {
			result = true;
		}
		return result;
	}    

    /**
     * The value is always the string "true"; only the option name tells the service whether to
     * create or delete.
     */
    public static RssOptionString generateItemStateOption(boolean createItem) {
    	RssOptionString item_state = new RssOptionString();
        
		if (createItem) {
			item_state.setName(RssOptionEnum.createItem);
		} else {
			item_state.setName(RssOptionEnum.deleteItem);
		}
		
		item_state.setValue(String.valueOf(true));
		
		return item_state;
    }

	/**
	 * Names are single-row, free of line feeds and capped at NAME_LENGTH.
	 */
	public static final RssOptionString[] createNameOption(MultilingualString[] multi_topicful, ResultSet rs) {
		return createRssOptionStrings(RssOptionEnum.itemName, multi_topicful, true, NAME_LENGTH, rs, true);
	}

	/**
	 * Descriptions keep their line feeds, are rendered multi-row and are capped at
	 * DESCRIPTION_LENGTH.
	 */
	public static final RssOptionString[] createDescriptionOption(MultilingualString[] multi_topicful, ResultSet rs) {
		return createRssOptionStrings(RssOptionEnum.itemDescription, multi_topicful, false, DESCRIPTION_LENGTH, rs, false);
	}

	/**
	 * Screen tips follow the same rules as names.
	 */
	public static final RssOptionString[] createScreenTipOption(MultilingualString[] multi_topicful, ResultSet rs) {
		return createRssOptionStrings(RssOptionEnum.itemScreenTip, multi_topicful, true, NAME_LENGTH, rs, true);
	}

	private static final RssOptionString[] createRssOptionStrings(RssOptionEnum name, MultilingualString[] multi_topicful, boolean singleRow, int max_chars, ResultSet rs, boolean strip_newlines) {
		// A null input yields an empty array, which adds nothing to the option list.
		if (multi_topicful == null) {
			return new RssOptionString[0]; // return if null
		}

		// The array keeps the input's length, but the loop fills only index 0, so with two
		// languages the second slot stays null.
		RssOptionString[] rss_option_strings = new RssOptionString[multi_topicful.length];
		
		// Only the first string is filled in
		for (int i=0; i<multi_topicful.length && i < 1; i++) {
			rss_option_strings[i] = new RssOptionString();
			rss_option_strings[i].setName(name);

			String rss_string;
			
			if (strip_newlines) {
				rss_string = removeNewlines(multi_topicful[i].getValue());
			} else {
				rss_string = multi_topicful[i].getValue();
			}
			
			rss_option_strings[i].setValue(replaceTopics(rss_string, singleRow, max_chars, rs));
		}
		
		return rss_option_strings;
	}

	/**
	 * Drops only line-feed characters and keeps carriage returns, so "a\r\nb" becomes "a\rb".
	 */
	private static String removeNewlines(String line) {
		StringBuffer buffer = new StringBuffer();
		
		for (int i=0; i<line.length(); i++) {
			if (! "\n".equals(String.valueOf(line.charAt(i)))) {
				buffer.append(line.charAt(i));
			}
		}
		
		return buffer.toString();
	}

	/**
	 * Convert a RSSTask into an RssOption that can be provided for creation of a RSSNewsItem.
	 * 
	 * @param baseRss object to be converted into RssOption.
	 * @return RssOption converted object.
	 */
	private static final RssOption createLinkOption(BaseAgent agent, BaseRSSTask baseRss) throws AgentServiceException {
		RssOption o = null;
		
		// Each task subclass gives a different option: a shortcut targets its first linked search
		// path, a hotList agent shortcut targets the running agent's HTML output, and a URL task
		// sets a trimmed URI; any other case leaves the result null.
		if (baseRss instanceof ShortcutRSSTask) {
			BaseClassArrayProp link = ((ShortcutRSSTask)baseRss).getLink();
			
			SearchPathSingleObject searchPath = ObjectModelUtil.getSearchPath(link, 0);
			
			if (searchPath != null) {
				RssOptionSearchPathSingleObject rssOption = new RssOptionSearchPathSingleObject();
				rssOption.setName(RssOptionEnum.itemTarget);
				rssOption.setValue(searchPath);
				o = rssOption;
			}
		} else if (baseRss instanceof ShortcutAgentRSSTask) {
			AgentOutputEnumProp aoep = ((ShortcutAgentRSSTask) baseRss).getLink();
			AgentOutputEnum aoe = (aoep != null) ? aoep.getValue() : null;
			
			if (AgentOutputEnum.hotList.equals(aoe)) {
				SearchPathSingleObject agentsp = ObjectModelUtil.makeSearPathSingleObject(agent.getSearchPath());				
				// The agent's own search path is turned into the path of its HTML output, which
				// becomes the item target.
				SearchPathSingleObject searchPath = ObjectModelUtil.changeAgentpathsToAgentOutputPaths(agentsp, "HTML");
				RssOptionSearchPathSingleObject rssOption = new RssOptionSearchPathSingleObject();
				rssOption.setName(RssOptionEnum.itemTarget);
				rssOption.setValue(searchPath);
				o = rssOption;
			}
		} else if (baseRss instanceof UrlRSSTask) {
			AnyURIProp link = ((UrlRSSTask) baseRss).getLink();
			
			String uri = ObjectModelUtil.getUri(link);
				
			if (uri != null) {
			RssOptionAnyURI rssOption = new RssOptionAnyURI();
			rssOption.setName(RssOptionEnum.itemURI);
			rssOption.setValue(uri.trim());
			o = rssOption;

			// The untrimmed URI is validated; on failure the first title labels the exception.
			if (! CafUtilities.isValidURL(uri)) {
						MultilingualString[] titles = baseRss.getTitle().getValue();
						String title_string = (titles != null && titles.length > 0 && titles[0] != null) ? titles[0].getValue() : null;						
						
						throw new AgentServiceException(AsvI18NCode.MSG_ASV_NEWSITEM_INVALID_DOMAIN, new Object[]{title_string}, null, SeverityEnum.error);
			}        		
		}
		}

		return o;
	}

	private static final String replaceTopics(String line, boolean singleRow, int max_chars, ResultSet rs) {
		// Null or empty text becomes "" without building a message.
		if ((line == null) || ("".equals(line))) {
			return "";
		}
		
		// The builder fills result-set topics into the text in HTML mode, and singleRow is passed
		// to its getMessage.
		ResultSetMessageBuilder mb = new ResultSetMessageBuilder(rs, ResultSetTypeEnum.HTML, line);
		line = mb.getMessage(singleRow);
		
		// A limit of -1 turns truncation off; the three callers here always pass a positive limit.
		if ((max_chars != -1) && (line.length() > max_chars)) {
			line = line.substring(0, max_chars);

			int trim_dot = line.length()-3;
			
			// Make room for the ellipsis and drop trailing periods
			while (line.length() >= trim_dot || line.endsWith(".")) {
				line = line.substring(0, line.length()-2);
			}

			line += "...";
		}
		
		return line;
	}

}
