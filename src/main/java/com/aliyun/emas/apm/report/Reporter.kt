/*
 * Submits a report and returns a Play Services Task that yields ReportData.
 */
package com.aliyun.emas.apm.report

import com.google.android.gms.tasks.Task

interface Reporter {
    fun report(reportData: ReportData): Task<ReportData>
}
