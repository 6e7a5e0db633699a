// Stand-in of the message center: records and prints each badge update.
package kd.bos.workflow.message.api;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageCenterService implements IMessageCenterService {
    public static final BlockingQueue<Long> UPDATED = new LinkedBlockingQueue<>();

    @Override
    public void updateBadgeCount(List<Long> userIds) {
        for (Long userId : userIds) {
            System.out.println("message badge updated for user " + userId + " on " + Thread.currentThread().getName());
            UPDATED.add(userId);
        }
    }
}
