/*
 * Background task that fetches one URL with GET, writes the body to a file, and reports the
 * outcome to DownloadRegistry by the entry's id. The activity is told when the task starts. After
 * the run, handleResult marks the entry 2 when the whole stream was written and 3 otherwise, while
 * a cancel marks it 0. Both failure paths remove the partial file using the same directory rule as
 * the write: the entry's label path when it exists, else the external directory, joined with the
 * entry's url field.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.log.AppUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

class FileDownloadTask extends PSMAsyncTask
{
    /**
     * Chunk size for copying the response to disk.
     */
    final int bufferSize = 4096;
    HttpURLConnection connection = null;
    final private String userAgent;
    final private WebBrowserActivity activity;
    
    /**
     * Set only at the end of a full copy in saveStream; every early return or exception leaves it
     * false.
     */
    private boolean completed;
    private WebEntry fileInfo;
    
    public FileDownloadTask (WebBrowserActivity activity, String agent, WebEntry info)
    {
        super();
        this.activity = activity;
        this.userAgent = agent;
        this.fileInfo = info;
        this.completed = false;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Runs before doInBackground, so the activity learns of the download before any data
        // moves.
        activity.onDownloadStarted(fileInfo.getId());
    }

    @Override
    public Object doInBackground(Object[] params)
    {
        // params[0] must be the address. The return value is always null, and the outcome travels
        // in completed instead.
        return download((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        handleResult((Void)result);
    }

    @Override
    protected void onProgressUpdate(Object[] values)
    {
        handleProgress((Void[])values);
    }

    public Void download(String... args)
    {
        String address = args[0];
        boolean ssl = false;
        
        ssl = address.startsWith("https");        
        InputStream inputStream = null;
        
        try
        {
            if (ssl)
            {
                connection = AppUtility.openTrustedConnectionDirect(address);
            }
            else
            {
                URL url = new URL(address);
                connection = (HttpURLConnection)url.openConnection();
            }
        
       
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestMethod("GET");
            // Redirects are followed inside this connection, so a 3xx answer reaches the check
            // below only when it is not followed.
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            // Any code other than 200, for example 206 or 404, ends the task without writing;
            // completed stays false, so the entry is marked failed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return null;
            }
            inputStream = connection.getInputStream();
            if (inputStream == null)
            {
                return null;
            }
            
            saveStream(inputStream);
        }
        catch (KeyManagementException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (UnrecoverableKeyException e)
        {
            e.printStackTrace();
        }
        catch (KeyStoreException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // Done in finally, so success and every failure path drop the connection; the field is
            // cleared because it is instance state.
            if (connection != null)
            {
                if (connection instanceof HttpsURLConnection)
                {
                    SSLSocketFactory ssf = ((HttpsURLConnection)connection).getSSLSocketFactory();
                    if (ssf != null) ((jp.co.dalvolor.sdk.util.g)ssf).a();
                }
                connection.disconnect();
                connection = null;
            }            
        }              
        return null;
    }
    
    private void saveStream(InputStream reader) throws IOException
    {
        // The target directory is the label when it names an existing path, otherwise the external
        // directory, which is created if missing.
        final String targetBasePath = Util.getExternalDirPath();

        String targetDirPath = targetBasePath;
        
        if ((fileInfo.getLabel() != null) && (new File(fileInfo.getLabel()).exists()) ) 
        {
            targetDirPath = fileInfo.getLabel();
        }
        
        File dir = new File(targetDirPath);
        if (!dir.exists()) dir.mkdirs();
        
        // Plain concatenation with no separator inserted, so the directory string or the url field
        // must supply it; for example, /a/ and f.pdf give /a/f.pdf.
        final String targetFilePath = targetDirPath + fileInfo.getUrl();        

        
        try
        {
            FileOutputStream writer = new FileOutputStream(targetFilePath);            
            byte[] buffer = new byte[bufferSize];
            
            int bytesRead = -1;
            // read returns -1 at end of stream; each chunk writes only bytesRead bytes, since the
            // last read usually fills less than 4096.
            while ((bytesRead = reader.read(buffer)) != -1)
            {
                writer.write(buffer, 0, bytesRead);
            }
            
            reader.close();
            writer.close();

            // Reached only after both streams have closed without error.
            completed = true;    
        } 
        catch (Exception ex) 
        {
            // Write errors are caught here and not rethrown, so download sees no exception and
            // completed stays false.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        // Status 0 makes the registry report a cancel and lets allocateSlot reuse the slot before
        // finished or failed ones.
        DownloadRegistry.setStatus(fileInfo.getId(), 0);
        deleteTempFile();
    }
    
    private void deleteTempFile()
    {
        // The same folder that saveStream wrote to.
        String dirPath = Util.getExternalDirPath();
        if ((fileInfo.getLabel() != null) && (new File(fileInfo.getLabel()).exists()))
        {
            dirPath = fileInfo.getLabel();
        }
        String filePath = dirPath + fileInfo.getUrl();
        File targetFile = new File(filePath);
        if (targetFile.exists()) targetFile.delete();
    }
    
    /**
     * Called from onPostExecute; super.onPostExecute is invoked here because the override above
     * does not call it.
     */
    protected void handleResult(Void result) 
    {
        super.onPostExecute(result);
        if (completed)
        {
            DownloadRegistry.setStatus(fileInfo.getId(), 2);
        }
        else
        {
            // Failure also deletes whatever part of the file was written.
            DownloadRegistry.setStatus(fileInfo.getId(), 3);
            deleteTempFile();
        }   
    }
    
    /**
     * The values carry no data; only the base class's progress handling runs.
     */
    protected void handleProgress(Void... values)
    {
        super.onProgressUpdate(values);
    }    
}
