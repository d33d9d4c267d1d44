// Stand-in for the platform's delivery options builder base (delivery service library).
package com.norbevia.dls;

import com.norbevia.developer.schemas.bibus._3.DeliveryOption;

/**
 * Builds the delivery options of one delivery (a memo): a subclass supplies each part, and
 * {@link #processDeliveryOptions()} builds them in order: Content Manager recipients (which take
 * in the subscription recipients), external recipients, subject, body.
 */
public abstract class DeliveryOptionsBuilder {

	protected DeliveryOptionsBuilder() {
	}

	/**
	 * Builds all parts of the delivery options; the result is read with getDeliveryOptions().
	 */
	public void processDeliveryOptions() throws DeliveryOptionsBuilderException {
		buildCMRecipients();
		buildExternalRecipients();
		buildSubject();
		buildBody();
	}

	/** The to/cc/bcc recipients that are Content Manager objects, then the subscription recipients. */
	protected abstract void buildCMRecipients() throws DeliveryOptionsBuilderException;

	/** The toAddress/ccAddress/bccAddress recipients that are e-mail addresses. */
	protected abstract void buildExternalRecipients() throws DeliveryOptionsBuilderException;

	protected abstract void buildSubject() throws DeliveryOptionsBuilderException;

	protected abstract void buildBody() throws DeliveryOptionsBuilderException;

	/** The delivery options built by the last processDeliveryOptions(). */
	public abstract DeliveryOption[] getDeliveryOptions();
}
