package eu.sellalin.ineoprint.ui.jobstatus;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;

import eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.common.f;
import jp.co.dalvolor.sdk.common.g;

/**
 * Handles one intent at a time on the IntentService worker thread. For each request it queries the
 * job list and then the job history. It broadcasts one response per matching entry and finishes
 * with a single end response.
 */
public class JobStatusExecuteIntentService extends IntentService {
    /*****************************************************************************************************
     Const
     *****************************************************************************************************/
    private static final String TAG = "JobStatusExecuteIntentService";
    public static final String JOB_STATUS_INFO = "job_status_info" ;
    public static final String JOB_STATUS_RESPONSE = "job_status_response" ;
    public static final String ACTION_GET_JOB_STATUS = "eu.sellalin.ineoprint.ui.jobstatus.action_get_job_status";
    public static final String ACTION_RES_JOB_STATUS = "eu.sellalin.ineoprint.ui.jobstatus.action_get_job_status";
    private static final String JOB_TYPE_PRINT = "Print";
    /*****************************************************************************************************
     Variable
     *****************************************************************************************************/
    private ArrayList<RequestJobInfo> mRequestJobList = new ArrayList<>();
    /*****************************************************************************************************
     Super Class Method Override
     *****************************************************************************************************/
    public JobStatusExecuteIntentService () {
        super("JobStatusExecuteIntentService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        SimpleLog.debugLog(TAG, "onHandleIntent In");
        if (mRequestJobList != null) {
            mRequestJobList.clear();
        }

        /*
         * Get request data from intent.
         */
        String strJob = (String) intent.getStringExtra(JOB_STATUS_INFO);

        Gson g = new Gson();

        // getType() supplies the list type Gson needs to build the RequestJobInfo elements.
        RequestJobInfoListToken requestJobInfoListToken = new RequestJobInfoListToken(this);

        // The field is replaced by the parsed result. A null extra makes Gson return null, and
        // then nothing is broadcast, not even the end response.
        mRequestJobList = g.fromJson(strJob, requestJobInfoListToken.getType());

        /*
         * Check job Item.
         */
        if (mRequestJobList != null) {
            int iLoopCount = 0;
            int iRequestCount = mRequestJobList.size();

            /*
             * Check job Item of jobList.
             */
            for (iLoopCount = 0; iLoopCount < iRequestCount; iLoopCount ++) {
                ArrayList<g> jobItemList = new ArrayList<g>();

                jp.co.dalvolor.sdk.protocol.openapi.f.b.a(this, mRequestJobList.get(iLoopCount).getMfpInfo(), 0, 0, jobItemList);

                // The call fills jobItemList. An empty result sends nothing for this request.
                if (jobItemList.size() > 0) {
                    checkJobList(jobItemList, mRequestJobList.get(iLoopCount).getJobResult());
                }
            }

            /*
             * Check job Item of jobHistory
             */
            for (iLoopCount = 0; iLoopCount < iRequestCount; iLoopCount ++) {
                ArrayList<f> jobHistoryItemList = new ArrayList<f>();

                jp.co.dalvolor.sdk.protocol.openapi.f.b.b(this, mRequestJobList.get(iLoopCount).getMfpInfo(), 0, 0, jobHistoryItemList);

                if (jobHistoryItemList.size() > 0) {
                    checkJobHistory(jobHistoryItemList, mRequestJobList.get(iLoopCount).getJobResult(), mRequestJobList.get(iLoopCount).getMfpInfo());
                }
            }

            /*
             * If This line was executed, All Response has received by this Service.
             * So send the end response (request item 0, response flag set).
             */
            sendResponse(
                            0,
                            "",
                            0,
                            "",
                            true
                        );

            SimpleLog.debugLog(TAG, "onHandleIntent Out End");
        }

    }
    /*****************************************************************************************************
     * Method   : checkJobList
     * Function : Compare Response Info JobID and every Request Item JobID.
     *            If two jobID is equal.
     *            Then, Call [sendResponse].
     * Argument :
     *            jobItemList(Response JobList)
     *            jobID(Driver JobID)
     * Return   :
     * note     :
     *****************************************************************************************************/
    private void checkJobList(ArrayList<g> jobItemList, String jobID) {
        SimpleLog.debugLog(TAG, "checkJobList In");
        /*
         * Compare Response Info JobID and every Request Item JobID.
         */
        for (int iLoopCount = 0; iLoopCount < jobItemList.size(); iLoopCount ++) {
            // Every entry whose b equals jobID sends its own type 1 response, so repeated matches
            // produce repeated broadcasts.
            g JobItem = jobItemList.get(iLoopCount);

            // Entries with a null b are skipped. Because equals is called on b, a null jobID just
            // fails to match and does not throw.
            if (JobItem.b != null) {
                /*
                 * Send a response when Response JobID is equal to Request JobID.
                 */
                if (JobItem.b.equals(jobID) == true) {
                    sendResponse(
                            1,
                            jobItemList.get(iLoopCount).c,
                            System.currentTimeMillis(),
                            jobID,
                            false
                                );
                }
            }
        }
        SimpleLog.debugLog(TAG, "checkJobList Out End");
    }
    /*****************************************************************************************************
     * Method   : checkJobHistory
     * Function : Compare Response Info JobID and every Request Item JobID.
     *            If two jobID is equal.
     *            Then, Call [sendResponse].
     * Argument :
     *            jobHistoryItemList(Response JobHistoryList)
     *            jobID(Driver JobID)
     *            info(Request MfpInfo)
     * Return   :
     * note     :
     *****************************************************************************************************/
    private void checkJobHistory(ArrayList<f> jobHistoryItemList,String jobID,MfpInfo info) {
        SimpleLog.debugLog(TAG, "checkJobHistory In");
        for (int iLoopCount = 0; iLoopCount < jobHistoryItemList.size(); iLoopCount ++) {
            f JobItem = jobHistoryItemList.get(iLoopCount);

            if (JobItem.b != null) {
                /*
                 * Send a response when Response Id is equal to Request Id.
                 */
                if (JobItem.b.equals(jobID) == true) {
                    String strStatus = jobHistoryItemList.get(iLoopCount).c;
                    // The completion time is the device clock at the moment of this check, not a
                    // value taken from the history entry.
                    long compTime = System.currentTimeMillis();

                    // The print count is reported only when c is "End" and d is "Print". The
                    // response below is sent for every match regardless.
                    if (strStatus != null && strStatus.equals("End") && JobItem.d != null && JobItem.d.equals(JOB_TYPE_PRINT)) {
                        int eachOfPMCount = JobItem.e;
                        // The count is the product of e and f, for example 3 and 2 give 6. A zero
                        // or negative product skips the analytics call.
                        int totalPMCount = eachOfPMCount * JobItem.f;

                        if(totalPMCount>0) {
                            /*
                             * Send Analytics print count
                             * If the job has ended and job type is "Print", send analytics print count
                             */
                            AppAnalyticsManager.getInstance().sendPrintCount(info, totalPMCount);
                        }
                    }
                    // One type 2 response goes out per matching history entry, carrying its status
                    // as it is, including null.
                    this.sendResponse(
                            2,
                            strStatus,
                            compTime,
                            jobID,
                            false
                             );
                }
            }
        }
        SimpleLog.debugLog(TAG, "checkJobHistory Out End");
    }
    /*****************************************************************************************************
     * Method   : sendResponse
     * Function : Create the element of "ResponseJobInfo" Class for JobStatus UseCase and make up.
     *            Create Intent for broadcast.
     *            Put the element of "ResponseJobInfo".
     *            Send JobID of response(that is, same as Request Element).
     * Argument : requstItem(check list or check history)
     *            jobResult(job result)
     *            compTime(job Completion Time)
     *            jobID(Driver JobID)
     *            response(end response flag)
     * Return   :
     * note     :
     *****************************************************************************************************/
    private void sendResponse(
                                int requstItem,
                                String jobResult,
                                long compTime,
                                String jobID,
                                boolean response
                            ) {
        SimpleLog.debugLog(TAG, "sendResponse In");
        // requestItem tells receivers where the result came from: 1 is the job list, 2 is the job
        // history, and 0 is the end marker with response true and empty strings.
        ResponseJobInfo tempInfoItem = new ResponseJobInfo();

        tempInfoItem.setResponse(response);
        tempInfoItem.setRequestItem(requstItem);
        tempInfoItem.setDriverJobID(jobID);
        tempInfoItem.setJobResult(jobResult);
        tempInfoItem.setJobCompTime(compTime);

        Intent dataIntent = new Intent();
        dataIntent.putExtra(JOB_STATUS_RESPONSE, tempInfoItem);
        dataIntent.setAction(ACTION_GET_JOB_STATUS);

        // The broadcast carries no target, so every receiver registered for ACTION_GET_JOB_STATUS
        // gets it. The ResponseJobInfo travels in the JOB_STATUS_RESPONSE extra.
        getBaseContext().sendBroadcast(dataIntent);
        SimpleLog.debugLog(TAG, "sendResponse Out End");
    }
}
