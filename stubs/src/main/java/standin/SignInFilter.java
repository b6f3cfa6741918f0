// Stand-in for the host's sign-in: signs a request in by its "ticket" parameter, using iam-data.json.
package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.Ticket;
import com.zoho.arm.agent.RequestInfo;

/**
 * Sets IAMUtil's current request, and, when the ticket parameter belongs to a user, that user
 * with the ticket and the user's first app account and service org, and the ARM request info
 * the audit code reads (Zuid, and the app account's AppServiceID, SorgType, ParentAppServiceID,
 * ParentSorgType). No or an unknown ticket leaves the request without a user. Everything is
 * cleared after the chain.
 */
public class SignInFilter implements Filter {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		try {
			IAMUtil.setCurrentRequest((HttpServletRequest) request);
			String ticket = request.getParameter("ticket");
			JSONObject user = IAMData.userJSONByTicket(ticket);
			if (user != null) {
				long zuid = user.getLong("zuid");
				List<AppAccount> appAccounts = IAMData.appAccountsOf(zuid);
				List<ServiceOrg> serviceOrgs = IAMData.serviceOrgsOf(zuid);
				AppAccount appAccount = appAccounts.isEmpty() ? null : appAccounts.get(0);
				IAMUtil.setCurrentUser(new Ticket(user), ticket, IAMUtil.TokenType.TICKET, appAccount, serviceOrgs.isEmpty() ? null : serviceOrgs.get(0));
				Map<String, Object> requestInfo = new HashMap<>();
				requestInfo.put("Zuid", String.valueOf(zuid));
				if (appAccount != null) {
					requestInfo.put("AppServiceID", appAccount.getZaaid());
					requestInfo.put("SorgType", appAccount.getOrgType());
					if (appAccount.getParentZaaid() > 0) {
						requestInfo.put("ParentAppServiceID", String.valueOf(appAccount.getParentZaaid()));
					}
					requestInfo.put("ParentSorgType", appAccount.getParentOrgType());
				}
				RequestInfo.setRequestInfo(requestInfo);
			}
			chain.doFilter(request, response);
		} finally {
			IAMUtil.clearCurrent();
			RequestInfo.setRequestInfo(null);
		}
	}
}
