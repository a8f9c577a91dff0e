package me.garrevio.apc.fcm;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

@SuppressLint("NewApi")
public class MyJobService extends JobService {
    private static final String TAG = "JobService";

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "Performing long running task in scheduled job");

        // All the work is complete by the time this method returns, so the job is not still running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // The job is not rescheduled.
        return false;
    }
}
