// Stand-in for the SMS/operator billing client that GameLogic.wc holds. No payment service exists
// here: settings come from /billing.properties and every purchase answers unpaid.
package com.lannolor.billing;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Billing settings and purchases. Settings are read from the classpath file /billing.properties
 * (keys country, currency, price.&lt;goodId&gt;, info.&lt;goodId&gt;); a System property
 * "billing.&lt;key&gt;" overrides each key. purchase() answers unpaid unless a test called
 * answerPaidForTests(true).
 */
public class BillingClient
{
	private static volatile boolean _answerPaid;

	private final Properties _settings = new Properties();

	/** Reads /billing.properties; throws IllegalStateException when it is missing or unreadable. */
	public BillingClient()
	{
		InputStream in = BillingClient.class.getResourceAsStream("/billing.properties");
		if (in == null)
			throw new IllegalStateException("/billing.properties not found on the classpath");
		try
		{
			try
			{
				_settings.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("cannot read /billing.properties", e);
		}
	}

	/** The operator's country code (setting "country"). */
	public String getCountryCode()
	{
		return required("country");
	}

	/** The currency name shown after prices (setting "currency"). */
	public String getCurrency()
	{
		return required("currency");
	}

	/** The price text of the good (setting "price.&lt;goodId&gt;"); throws for an unknown good. */
	public String getTariffForVirtualGood(String goodId)
	{
		return required("price." + goodId);
	}

	/** Extra text to show with the good's offer (setting "info.&lt;goodId&gt;"), or null. */
	public String getAdditionalSmsInfoForVirtualGood(String goodId)
	{
		return setting("info." + goodId);
	}

	/**
	 * Buys the good. No payment service exists, so the answer is false (unpaid) unless a test
	 * called answerPaidForTests(true).
	 */
	public boolean purchase(String goodId)
	{
		required("price." + goodId);
		return _answerPaid;
	}

	/** For tests only: makes purchase() answer paid (true) or unpaid (false). */
	public static void answerPaidForTests(boolean paid)
	{
		_answerPaid = paid;
	}

	private String setting(String key)
	{
		return System.getProperty("billing." + key, _settings.getProperty(key));
	}

	private String required(String key)
	{
		String value = setting(key);
		if (value == null)
			throw new IllegalArgumentException("no billing setting " + key);
		return value;
	}
}
