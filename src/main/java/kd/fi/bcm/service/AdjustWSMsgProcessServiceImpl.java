/*
 * Routes an adjustment web-socket message to its target page: dealMsg deserializes the command,
 * finds the consumer page under the main view, and runs a processor found by class name. For the
 * two adjust-offset menus it then passes each command to the page's MainPage plugins and returns
 * the page's action result.
 */
package kd.fi.bcm.service;

import java.util.List;

import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bcm.business.websocket.BcmWebSocketCommand;
import kd.fi.bcm.formplugin.pageinteraction.MainPage;

import org.apache.commons.lang.reflect.MethodUtils;

public class AdjustWSMsgProcessServiceImpl implements AdjustWSMsgProcessService {

	private final Log logger  = LogFactory.getLog(AdjustWSMsgProcessServiceImpl.class);

	@Override
	public List<Object> dealMsg(String wsMsg) {
		try{
			// A null command, main view or consumer page ends with a null result, not an error.
			BcmWebSocketCommand webSocketOrder = BcmWebSocketCommand.deSerializedBytes(wsMsg);
			if (null == webSocketOrder) {
				return null;
			}
			IFormView mainView = webSocketOrder.getMainView();
			if (mainView == null) {
				return null;
			}
			IFormView consumerPage = mainView.getView(webSocketOrder.getConsumer().getPageId());
			if (null == consumerPage) {
				return null;
			}
			// The processor class is loaded by name and called reflectively; any failure there is
			// logged and rethrown below as KDBizException.
			MethodUtils.invokeStaticMethod(Class.forName("kd.fi.bcm.formplugin.adjust.websocket.AdjustWebSocketCommandProcessor"),"dealConsumerWSOrder",new Object[]{webSocketOrder});
			switch (webSocketOrder.getConsumer().getApplymenu()) {
			case "bcm_adjustoffset_bottom":
			case "bcm_adjustoffset_entry":
				List<?> commandList = webSocketOrder.getCommandList();
				for (Object command : commandList) {
					disPatchMsg(consumerPage, command);
				}
				return consumerPage.getActionResult();
			default:
				break;
			}
			
			return null;
		}catch(Throwable t){
			logger.error(t);
			throw new KDBizException(t.getMessage());
		}
	}

	/**
	 * Each plugin call is guarded separately, so one failing plugin is only logged and the others
	 * still get the command.
	 */
	private void disPatchMsg(IFormView consumerPage, Object command) {
		FormViewPluginProxy proxy = consumerPage.getService(FormViewPluginProxy.class);
		List<IFormPlugin> plugIns = proxy.getPlugIns();
		for(IFormPlugin plugin :plugIns) {
			if (MainPage.class.isAssignableFrom(plugin.getClass())) {
				try{
					MethodUtils.invokeMethod(plugin, "disPatchMsg",new Object[]{consumerPage, command});
				}catch(Throwable t){
					logger.error(t);
				}
			}
		}
		
	}
}
