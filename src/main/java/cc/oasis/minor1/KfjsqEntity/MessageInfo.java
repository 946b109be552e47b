/*
 * Pairs one page of message details with its Page object; both are stored and returned by
 * reference through plain getters and setters.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class MessageInfo {
    private List<MessageDetail> list;
    private Page page;

    public List<MessageDetail> getList() {
        return list;
    }

    public Page getPage() {
        return page;
    }

    public void setList(List<MessageDetail> list) {
        this.list = list;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
