// Stand-in of the host platform: the message center's service.
package kd.bos.workflow.message.api;

import java.util.List;

public interface IMessageCenterService {
    void updateBadgeCount(List<Long> userIds);
}
