// Stand-in for the BCM product's websocket command: the main page, the consumer page and its menu, the commands.
// Its text is the JSON {"mainPageId", "consumer": {"pageId", "applymenu"}, "commandList": [...]}.
package kd.fi.bcm.business.websocket;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormView;
import kd.bos.form.IFormView;

public class BcmWebSocketCommand {

    private String mainPageId;
    private Consumer consumer;
    private List<Object> commandList = new ArrayList<>();

    public static BcmWebSocketCommand deSerializedBytes(String text) {
        return text == null || text.trim().isEmpty() ? null : JSON.parseObject(text, BcmWebSocketCommand.class);
    }

    public IFormView getMainView() {
        return mainPageId == null ? null : FormView.find(mainPageId, null);
    }

    public void setMainPageId(String mainPageId) {
        this.mainPageId = mainPageId;
    }

    public Consumer getConsumer() {
        return consumer;
    }

    public void setConsumer(Consumer consumer) {
        this.consumer = consumer;
    }

    public List<Object> getCommandList() {
        return commandList;
    }

    public void setCommandList(List<Object> commandList) {
        this.commandList = commandList;
    }

    public static class Consumer {

        private String pageId;
        private String applymenu;

        public String getPageId() {
            return pageId;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        public String getApplymenu() {
            return applymenu;
        }

        public void setApplymenu(String applymenu) {
            this.applymenu = applymenu;
        }
    }
}
