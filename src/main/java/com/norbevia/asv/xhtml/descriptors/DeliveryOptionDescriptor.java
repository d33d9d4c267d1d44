/*
 * Flattens the options of an email delivery into values a viewer can show: subject, to, cc and bcc
 * recipient text, text and HTML bodies, agent attachments and labelled object links. External SMTP
 * addresses are copied as they are. Content store recipients and object links are resolved to
 * their default names through one batched content manager query per option, using the stored
 * headers. All state is filled during construction, and the getters return the live fields,
 * including the list objects themselves.
 */
package com.norbevia.asv.xhtml.descriptors;

import com.norbevia.developer.schemas.bibus._3.AddressSMTP;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionAddressSMTPArray;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionEnum;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionMemoPart;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionSearchPathMultipleObjectArray;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionString;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartAgentObject;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.MemoPartObjectLinks;
import com.norbevia.developer.schemas.bibus._3.MemoPartString;
import com.norbevia.developer.schemas.bibus._3.ObjectLink;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.SmtpContentDispositionEnum;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class DeliveryOptionDescriptor {

	/**
	 * Each recipient string stays null until a matching option appears, then grows by appending
	 * space-terminated entries, so a non-null value ends with a space.
	 */
	private String m_email_to;
	private String m_email_cc;
	private String m_email_bcc;
	private String m_subject;
	private String m_txt_body;
	private String m_html_body;
	/**
	 * Raw lists: attachments hold MemoPartAgentObject instances, and links hold ObjectLink
	 * instances whose label has been set from a query.
	 */
	private ArrayList m_attachments;
	private ArrayList m_links;
	/**
	 * Headers used to open a content manager client for each name lookup.
	 */
	private JobBiBusHeaders m_headers;

	/**
	 * Headers and both lists must be set before process runs, because the recipient lookups and
	 * memo part handling read them.
	 */
	public DeliveryOptionDescriptor(JobBiBusHeaders headers, Option[] options) {
		m_headers = headers;
		m_attachments = new ArrayList();
		m_links = new ArrayList();
		process(options);
	}

	/**
	 * @return the m_email_bcc
	 */

	public String getEmailBCC() {
		return m_email_bcc;
	}

	/**
	 * @return the m_email_cc
	 */

	public String getEmailCC() {
		return m_email_cc;
	}

	/**
	 * @return the m_email_to
	 */

	public String getEmailTo() {
		return (m_email_to);
	}

	/**
	 * @return the m_html_body
	 */

	public String getHTMLBody() {
		return m_html_body;
	}

	/**
	 * @return the m_subject
	 */

	public String getEmailSubject() {
		return m_subject;
	}

	/**
	 * @return the m_txt_body
	 */

	public String getEmailTxtBody() {
		return m_txt_body;
	}

	/**
	 * @return the m_attachments
	 */

	public ArrayList getAttachments() {
		return m_attachments;
	}

	/**
	 * @return the m_links
	 */

	public ArrayList getLinks() {
		return m_links;
	}

	/**
	 * Entries that are not DeliveryOption are skipped, and the option name decides which subclass
	 * the entry is cast to. Unrecognized names are ignored, and a repeated subject keeps the last
	 * value. Address and content store recipients for the same field share one string: toAddress
	 * [a@x, b@x] followed by a to option resolving to Sales gives "a@x b@x Sales ".
	 */
	private void process(Option[] options) {
		for (int i = 0; i < options.length; i++) {
			if (options[i] instanceof DeliveryOption) {
				DeliveryOption deliveryOption = (DeliveryOption) options[i];
				if (deliveryOption.getName().equals(DeliveryOptionEnum.subject)) {
					DeliveryOptionString subject = (DeliveryOptionString) deliveryOption;
					m_subject = subject.getValue();
				}
				else if (deliveryOption.getName().equals(DeliveryOptionEnum.toAddress)) {
					DeliveryOptionAddressSMTPArray external_recipients = (DeliveryOptionAddressSMTPArray) deliveryOption;
					m_email_to = updateString(m_email_to, processExternalRecipients(external_recipients));
				}
				else if (deliveryOption.getName().equals(DeliveryOptionEnum.to)) {
					DeliveryOptionSearchPathMultipleObjectArray cm_recipients = (DeliveryOptionSearchPathMultipleObjectArray) deliveryOption;
					m_email_to = updateString(m_email_to, processInternalRecipients(cm_recipients));
				}
				else if (deliveryOption.getName().equals(DeliveryOptionEnum.ccAddress)) {
					DeliveryOptionAddressSMTPArray external_recipients = (DeliveryOptionAddressSMTPArray) deliveryOption;
					m_email_cc = updateString(m_email_cc, processExternalRecipients(external_recipients));
				}
				else if (deliveryOption.getName().equals(DeliveryOptionEnum.cc)) {
					DeliveryOptionSearchPathMultipleObjectArray cm_recipients = (DeliveryOptionSearchPathMultipleObjectArray) deliveryOption;
					m_email_cc = updateString(m_email_cc, processInternalRecipients(cm_recipients));
				}
				else if (deliveryOption.getName().equals(DeliveryOptionEnum.bccAddress)) {
					DeliveryOptionAddressSMTPArray external_recipients = (DeliveryOptionAddressSMTPArray) deliveryOption;
					m_email_bcc = updateString(m_email_bcc, processExternalRecipients(external_recipients));
				}
				else if (deliveryOption.getName().equals(DeliveryOptionEnum.bcc)) {
					DeliveryOptionSearchPathMultipleObjectArray cm_recipients = (DeliveryOptionSearchPathMultipleObjectArray) deliveryOption;
					m_email_bcc = updateString(m_email_bcc, processInternalRecipients(cm_recipients));
				}
				else if (deliveryOption.getName().equals(DeliveryOptionEnum.memoPart)) {
					DeliveryOptionMemoPart memoPart = (DeliveryOptionMemoPart) deliveryOption;
					processMemoPart(memoPart.getValue());
				}
			}
		}
	}

	/**
	 * A null current value means this is the first contribution. No separator is added because
	 * every addition already ends with a space.
	 */
	private String updateString(String current, String addition) {
		return ((current == null) ? addition : current + addition);
	}

	/**
	 * Walks composite parts recursively in their given order. For the HTML and text bodies, a
	 * later part overwrites an earlier one, while agent objects and object links accumulate.
	 * MemoPartObject parts and unmatched types contribute nothing.
	 */
	private void processMemoPart(MemoPart memoPart) {
		if (memoPart instanceof MemoPartComposite) {
			MemoPartComposite composite = (MemoPartComposite) memoPart;
			MemoPart[] mps = composite.getParts();
			for (int i = 0; i < mps.length; i++) {
				processMemoPart(mps[i]);
			}
		}
		else if (memoPart instanceof MemoPartMIMEAttachment) {
			MemoPartMIMEAttachment memoPartMimeAttachment = (MemoPartMIMEAttachment) memoPart;
			// Only an inline text/html attachment becomes the HTML body, decoded from its bytes as
			// UTF-8. Other MIME attachments are dropped.
			if (memoPartMimeAttachment.getDataType().equals("text/html") && memoPartMimeAttachment.getContentDisposition().equals(SmtpContentDispositionEnum.inline)) {
				try {
					m_html_body = new String(memoPartMimeAttachment.getData(), "UTF-8");
				} catch (UnsupportedEncodingException e) {/*ignored*/}
			}
		}
		else if (memoPart instanceof MemoPartString) {
			m_txt_body = ((MemoPartString) memoPart).getText();
		}
		else if (memoPart instanceof MemoPartObject) {
			// object parts are not collected
		}
		else if (memoPart instanceof MemoPartAgentObject) {
			m_attachments.add((MemoPartAgentObject) memoPart);
		}
		else if (memoPart instanceof MemoPartObjectLinks) {
			processObjectLinks((MemoPartObjectLinks) memoPart);
		}
	}

	/**
	 * Joins the raw SMTP values, each followed by a space, so [a@x, b@x] gives "a@x b@x " and an
	 * empty array gives "".
	 */
	private String processExternalRecipients(DeliveryOptionAddressSMTPArray external_recipients) {
		String ret_value = "";
		for (int i = 0; i < external_recipients.getValue().length; i++) {
			AddressSMTP smtpAddress = external_recipients.getValue()[i];
			String smtpAddressValue = smtpAddress.get_value();
			ret_value = ret_value + smtpAddressValue + " "; //$NON-NLS-1$
		}
		return ret_value;
	}

	/**
	 * Sends one query per search path in a single queryMultiple call and keeps the first result's
	 * default name from each reply, space-terminated. Replies that are null or have no results add
	 * nothing. SDKClientException and EMFSecurityException are swallowed, and since names are
	 * appended only after the reply arrives, a failed call returns "".
	 */
	private String processInternalRecipients(DeliveryOptionSearchPathMultipleObjectArray external_recipients) {
		String ret_value = "";
		SearchPathMultipleObject[] externalSearchPaths = external_recipients.getValue();
		ContentManagerServiceClientPort cmPort = Client.instance().getContentManagerServiceClient(m_headers);
		if (externalSearchPaths != null && externalSearchPaths.length > 0) {
			QueryRequest[] queryRequests = new QueryRequest[externalSearchPaths.length];
			for (int i = 0; i < externalSearchPaths.length; i++) {
				QueryRequest request = new QueryRequest();
				request.setSearch(externalSearchPaths[i].get_value());
				// Only defaultName is requested because it is the only property read from the
				// replies.
				request.setProperties(new PropEnum[] { PropEnum.defaultName });			queryRequests[i] = request;
			}
			
			try {
				QueryReply[] replies = cmPort.queryMultiple(queryRequests);
				if (replies != null && replies.length > 0) {
					for (int j = 0; j < replies.length; j++) {
						QueryReply reply = replies[j];
						if (reply != null) {
							BaseClass[] baseClasses = reply.getQueryResult();
							if(baseClasses != null &&  baseClasses.length > 0) {
								ret_value = ret_value + baseClasses[0].getDefaultName().getValue() + " ";
							}
						}
					}
				}
			} catch (SDKClientException e) {/*ignored*/
			} catch (EMFSecurityException e) {/*ignored*/
			}
			finally {
				// The client port is closed after the query whether the call returned or threw.
				if(cmPort != null)
					cmPort.close();
			}
		}
		return ret_value;
	}

	/**
	 * Uses the same batched default-name lookup as the recipients, but pairs reply j with link j
	 * by index. Each link whose reply has at least one result gets that name as its label and is
	 * added to m_links. Links with a null or empty reply are left out.
	 */
	private void processObjectLinks(MemoPartObjectLinks linkObject) {
		ObjectLink[] objectLinks = linkObject.getLinks();
		ContentManagerServiceClientPort cmPort = Client.instance().getContentManagerServiceClient(m_headers);
		if(objectLinks != null && objectLinks.length > 0) {
			QueryRequest[] queryRequests = new QueryRequest[objectLinks.length];
			for (int i = 0; i < objectLinks.length; i++) {
				QueryRequest request = new QueryRequest();
				request.setSearch(objectLinks[i].getSearchPath().get_value());
				request.setProperties(new PropEnum[] { PropEnum.defaultName });
				queryRequests[i] = request;
			}
			
			try {
				QueryReply[] replies = cmPort.queryMultiple(queryRequests);
				if (replies != null && replies.length > 0) {
					for (int j = 0; j < replies.length; j++) {
						QueryReply reply = replies[j];
						if (reply != null) {
							BaseClass[] baseClasses = reply.getQueryResult();
							if(baseClasses != null &&  baseClasses.length > 0) {
								// The label is set on the ObjectLink object held by the memo part,
								// so the change is visible through that part as well.
								objectLinks[j].setLabel(baseClasses[0].getDefaultName().getValue());
								m_links.add(objectLinks[j]);
							}
						}
					}
				}
			} catch (SDKClientException e) {/*ignored*/
			} catch (EMFSecurityException e) {/*ignored*/
			}
			finally {
				if(cmPort != null)
					cmPort.close();
			}
		}
	}
}
