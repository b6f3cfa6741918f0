/*
 * Collects every audit record the framework reports as not created, together with the app name and
 * the error, in a list that can be read later.
 */
package example;

import com.zoho.zohoone.audit.ZODAuditHandler;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.audit.ZODAuditData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example product's audit handler: it keeps each audit record that could not be created, with
 * the app and the error, for the product to retry or report.
 */
public class ExampleAuditHandler extends ZODAuditHandler {

	public record Failure(String appName, ZODAuditData auditData, ZODErrorObject error) {
	}

	/**
	 * CopyOnWriteArrayList lets readers iterate over a snapshot while new failures are appended.
	 */
	private final List<Failure> failures = new CopyOnWriteArrayList<>();

	@Override
	public void handleAuditCreationFailure(String appName, ZODAuditData auditData, ZODErrorObject errorObject) {
		failures.add(new Failure(appName, auditData, errorObject));
	}

	/** The failures received so far, oldest first. */
	public List<Failure> getFailures() {
		// Returns the live list, not a copy, so failures added later show up in it.
		return failures;
	}
}
