// Stand-in of the host platform: stops an operation and shows the user the context's form.
package kd.bos.entity.operate.interaction;

import kd.bos.exception.KDBizException;

public class KDInteractionException extends KDBizException {
    private final InteractionContext interactionContext;

    public KDInteractionException(String message, InteractionContext interactionContext) {
        super(message);
        this.interactionContext = interactionContext;
    }

    public InteractionContext getInteractionContext() {
        return interactionContext;
    }
}
