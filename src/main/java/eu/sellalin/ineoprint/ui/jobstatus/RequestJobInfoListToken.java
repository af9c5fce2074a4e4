/*
 * Gson TypeToken subclass that captures the generic type ArrayList<RequestJobInfo>, so a JSON
 * array can be deserialized into that list type; it also keeps the service it was created with.
 */
package eu.sellalin.ineoprint.ui.jobstatus;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Token class for requestJobInfo.
 * 
 */
class RequestJobInfoListToken extends TypeToken<ArrayList<RequestJobInfo>> {
    /** JobStatusExecuteIntentService*/
    final JobStatusExecuteIntentService service;

    /**
     * Creates the token.
     * @param jobStatusExecuteIntentService jobStatusExecuteIntentService
     */
    RequestJobInfoListToken(final JobStatusExecuteIntentService jobStatusExecuteIntentService) {
        super();
        service = jobStatusExecuteIntentService;
    }
}
