package com.draletro.bubbleepro;

/**
 * Posted runnable. Kind 12 ends the alarm tone of an AudioService; any other kind (13) emits one
 * bubble in a BackgroundService and schedules the next.
 */
public final class ServiceTask implements Runnable {
    public final int kind;
    public final Object target;

    public ServiceTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 12:
                // onDestroy stops and releases the player.
                ((AudioService) target).stopSelf();
                break;

            default:
                BackgroundService service = (BackgroundService) target;
                service.bubbleEmitter.emitBubble();
                service.scheduleBubble();
                break;
        }
    }
}
