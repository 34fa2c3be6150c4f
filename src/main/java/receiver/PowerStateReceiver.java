package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.draletro.bubbleepro.BackgroundService;

/**
 * Kind 1, registered by BackgroundService for battery and power changes, refreshes its overlay. Kind
 * 0, declared in the manifest, takes SchedulingService's "action_startService" broadcast and starts
 * BackgroundService.
 */
public final class PowerStateReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public PowerStateReceiver() {
        this(0, null);
    }

    public PowerStateReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 1:
                BackgroundService service = (BackgroundService) target;
                service.stopBubbles();
                service.updateBatteryState();
                break;

            default:
                ContextCompat.startForegroundService(context, new Intent(context, BackgroundService.class));
                break;
        }
    }
}
