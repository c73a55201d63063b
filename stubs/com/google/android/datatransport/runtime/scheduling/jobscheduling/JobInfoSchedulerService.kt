// Stand-in for the data-transport runtime's job-scheduler service: a JobService whose started jobs
// keep running until the app finishes them.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobParameters
import android.app.job.JobService

class JobInfoSchedulerService : JobService() {
    override fun onStartJob(params: JobParameters) = true

    override fun onStopJob(params: JobParameters) = false
}
