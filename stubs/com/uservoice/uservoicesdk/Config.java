// Stand-in for the UserVoice SDK (not served here): the support settings (site, topic, custom
// fields sent with a message).
package com.uservoice.uservoicesdk;

import java.util.HashMap;
import java.util.Map;

public class Config {
    private final String site;
    private Map<String, String> customFields = new HashMap<>();

    public Config(String site) {
        this.site = site;
    }

    public String getSite() {
        return site;
    }

    /**
     * Ignored; the SDK's Config keeps these.
     */
    public void setShowForum(boolean showForum) {
    }

    public void setShowPostIdea(boolean showPostIdea) {
    }

    public void setTopicId(int topicId) {
    }

    public Map<String, String> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(Map<String, String> customFields) {
        this.customFields = customFields;
    }
}
