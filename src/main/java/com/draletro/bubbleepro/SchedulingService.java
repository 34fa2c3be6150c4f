package com.draletro.bubbleepro;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

public class SchedulingService extends JobService {
    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        // Aimed at this package: from API 26 an implicit broadcast reaches no manifest receiver.
        sendBroadcast(new Intent("action_startService").setPackage(getPackageName()));
        // false marks the job finished once the broadcast is sent.
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
