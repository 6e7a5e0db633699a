/*
 * Builds the mall portal main page once its data is bound. It caches the page's show parameter
 * under the key "ocbmall" plus the page id, then opens the mall home form supplied by a remote
 * portal service and shows that form's name as the caption. It also registers this page as its own
 * main page and adjusts controls when the new portal is enabled. Finally it refreshes the current
 * user's message badge count on a background thread.
 */
package kd.bos.ext.occ.plugin.mall;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.parameter.ParameterService;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.SessionManager;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.message.api.IMessageCenterService;

public class PortalMainPlugin extends AbstractFormPlugin {

	@Override
	public void afterBindData(EventObject e) {
		SessionManager.getCurrent().getPageCache("ocbmall" + this.getView().getPageId())
				.put(FormShowParameter.class.getSimpleName(),
						FormShowParameter.toJsonString(this.getView().getFormShowParameter()));

		FormShowParameter mainForm = (FormShowParameter) DispatchServiceHelper.invokeBizService("occ", "ocbmall", "PortalService",
				"getMallHomeFormShowParameter", new Object[0]);
		this.getView().showForm(mainForm);
		setTitle(mainForm.getFormName());
		// The page id is registered as both the main page id and its own key.
		SessionManager.getCurrent().putMainPageId(this.getView().getPageId(), this.getView().getPageId());
		getView().addClientCallBack("loadSetting");

		boolean isUseNewPortal = ParameterService.isSupportNewPortal();
		if (isUseNewPortal) {
			this.getView().setVisible(false, new String[] { "usericon" });
			this.getView().setVisible(true, new String[] { "taskandmsg" });
		}

		showMessageCount();
	}

	private void setTitle(String title) {
		this.getView().executeClientCommand("setCaption", new Object[] { title });
	}

	private void showMessageCount() {
		String userIdStr = RequestContext.get().getUserId();
		List<Long> userIds = new ArrayList<Long>();
		userIds.add(Long.parseLong(userIdStr));
		// The badge count update runs through ThreadPools.executeOnce, so page rendering does not
		// wait for the message center.
		ThreadPools.executeOnce("MainPagePlugin-updateBadgeCount",
				() -> ((IMessageCenterService) ServiceFactory.getService(IMessageCenterService.class))
						.updateBadgeCount(userIds));
	}

}
