/*
 * Shows one mail message: the header fields, a body rendered in a WebView, and a list of file
 * attachments. The host activity must implement both click interfaces, which onAttach checks and
 * stores. Row taps and long presses reach the host by list position. showMail joins the body parts
 * into one markup string and points inline-image cid references at temp file names. It loads the
 * result with the mail temp folder as base URL, then rebuilds the attachment name, type and path
 * collections that the activity reads by the same index. onDestroy deletes the last temp folder
 * and releases the WebView.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailBodyFragment extends Fragment {

    /**
     * Implemented by the host activity. It receives the position of the tapped attachment row.
     */
    public interface ItemClickListener {
        public void onOpenAttachment(int index);
    }

    /**
     * Implemented by the host activity for long presses on an attachment row, by position.
     */
    public interface ItemLongClickListener {
        public boolean onAttachmentLongClick(int index);
    }

    /**
     * Both fields are set in onAttach from the same activity object.
     */
    ItemClickListener itemClickListener;
    ItemLongClickListener itemLongClickListener;

    final int BUFFER_SIZE = 4096;
    PsMailAccount mailAccount;

    /**
     * Names and content types of the attachments whose disposition is attachment, in matching
     * order. Position i in each list is row i of the attachment list.
     */
    List<String> attachmentNames = new ArrayList<String>();
    List<String> attachmentTypes = new ArrayList<String>();

    /**
     * Maps file name to attachment path and is created on the first display. A later attachment
     * with the same file name replaces the earlier entry.
     */
    Map<String, Object> attachmentPaths = null;

    private MailMessage mailBody = null;
    /**
     * Temp folder used as the WebView base for the message on screen. It is deleted when a
     * different folder replaces it, or on destroy.
     */
    String tempDirPath = null;

    private Context context;

    private eu.sellalin.ineoprint.ui.common.AppChooserDialog cacheCleaner = null;
    private ListView listView;
    private WebView bodyWebView = null;// web表示用（リッチテキスト）
    private View rootView = null;// 表示用画面のviwe

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails with ClassCastException if the host lacks either listener, so the two casts below
        // cannot fail.
        if (!(activity instanceof ItemClickListener)) {
            throw new ClassCastException("unimplemented instance 'OnAttachListItemClickListener'");
        }
        if (!(activity instanceof ItemLongClickListener)) {
            throw new ClassCastException("unimplemented instance 'OnAttachListItemLongClickListener'");
        }
        itemClickListener = (ItemClickListener) activity;
        itemLongClickListener = (ItemLongClickListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment system adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.mail_body_layout_fragment, container,
                false);
        // The inflated view's context is kept for building the attachment adapter in displayMail.
        context = rootView.getContext();
        bodyWebView = (WebView) rootView.findViewById(R.id.web_mail_body);
        // The cache is cleared and mode 2 (WebSettings.LOAD_NO_CACHE) is set, so a message load
        // does not reuse content cached for an earlier one.
        bodyWebView.clearCache(true);
        bodyWebView.getSettings().setCacheMode(2);

        listView = (ListView) rootView.findViewById(R.id.mail_body_list);
        listView.setFooterDividersEnabled(false);
        // A transparent cache color hint keeps the list background from being painted in a solid
        // color while scrolling.
        listView.setCacheColorHint(0);

        // Row clicks and long clicks go to helper listeners that hold this fragment.
        listView.setOnItemClickListener(new MailItemClickListener(this));
        listView.setOnItemLongClickListener(new ItemLongClickHandler(this));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The temp folder is removed while tempDirPath still names the folder of the last message
        // shown.
        if (tempDirPath != null) {
            deleteTempDir(tempDirPath);
        }

        // The WebView is used without a null check, so onCreateView must have run before the
        // fragment is destroyed.
        bodyWebView.stopLoading();
        bodyWebView.freeMemory();
        bodyWebView.destroy();
        bodyWebView = null;

        // Dropping these references lets the message, its attachment paths and the account be
        // collected.
        mailBody = null;
        attachmentPaths = null;
        mailAccount = null;

        if (cacheCleaner != null)
            cacheCleaner.dismiss();
        System.gc();
    }



    /**
     * Returns the live list, not a copy. displayMail clears and refills it in place, so a caller
     * holding it sees each new message's names.
     */
    public List<String> getAttachmentNames() {

        return attachmentNames;
    }

    public List<String> getAttachmentTypes() {

        return attachmentTypes;
    }

    /**
     * Public entry point. It displays the message or, for null, blanks the header texts.
     */
    public void showMail(MailMessage mail) {
        displayMail(mail);

    }

    private void displayMail(MailMessage mail) {
        // A null message blanks only the header texts. The body and attachment list keep showing
        // the previous message.
        if (mail == null) {

            clearMailHeader();
            return;
        }
        // Before onCreateView there are no views to fill, so the call is ignored.
        if (rootView == null) {
            return;
        }
        TextView mailBodyTextSender = (TextView) rootView.findViewById(R.id.mail_body_text_sender);
        TextView mailBodyTextSubject = (TextView) rootView.findViewById(R.id.mail_body_text_subject);
        TextView mailBodyTextDate = (TextView) rootView.findViewById(R.id.mail_body_text_date);
        ScrollView mailBodyTextScrollview = (ScrollView) rootView.findViewById( R.id.mail_body_textScrollview);
        // 2:Save temporarily the mail object currently being displayed
        this.mailBody = mail;
        // 3:show the address
        // 3.1:sender
        mailBodyTextSender.setText(mail.from);

        if (mail.subject == null) {
            mailBodyTextSubject.setText(" ");
        } else {
            mailBodyTextSubject.setText(mail.subject);
        }
        mailBodyTextDate.setText(mail.date);
        // A message with attachments but no body parts gets an empty text/plain part added to the
        // passed message, so the loop below still runs. With neither body parts nor attachments
        // the method returns here, leaving the WebView and list unchanged.
        int partCount = mail.bodyParts.size();
        if (partCount < 1) {
            if (mail.attachments == null || mail.attachments.size() < 1)
                return;
            MailMessage.MailPart retailpart = new MailMessage.MailPart();
            retailpart.content = "";
            retailpart.contentType = "text/plain";
            retailpart.charset = "ISO-2022-JP";
            mail.bodyParts.add(retailpart);
            partCount = mail.bodyParts.size();
        }
        String tempdir = null;
        // 添付画像を分析し、表示データに含める
        StringBuilder stb = new StringBuilder();
        // Builds one markup string from all parts in order. Text and HTML content is appended as
        // it is; image parts add an IMG tag or redirect a cid reference. Example: parts [text/html
        // containing cid:x, inline image/png with contentId <x>] give the HTML with cid:x replaced
        // by mailTemp_1.
        for (int index = 0; index != partCount; ++index) {
            MailMessage.MailPart part = mail.bodyParts.get(index);
            // The name that replaces a cid reference for this part. It carries the part's position
            // in bodyParts.
            String tempFileName = "mailTemp" + "_" + index;
            // Divide the process by contentType
            if (part.contentType.indexOf("text/html") != -1
                    || part.contentType.indexOf("text/plain") != -1) {
                stb.append(part.content);
            } else if (part.contentType.matches(".*image/.*")) {
                // attachmentIndex selects the attachment that holds this image part's metadata.
                MailMessage.Attachment attachment = mail.attachments.get(part.attachmentIndex);
                // Any image part sets tempdir, which later becomes the WebView base URL, so
                // relative IMG sources resolve inside the mail temp folder.
                tempdir = StorageFolders.getInstance().getMailTempFolder() + File.separator;
                // The file name is HTML-escaped before it goes into the src, alt and title
                // attributes.
                String attachName = TextUtils.htmlEncode(attachment.fileName);
                // 2.1 Attached image
                if (attachment.disposition.compareToIgnoreCase("attachment") == 0) {
                    stb.append(String.format( "<IMG src=\"%s\" alt=\"%s\" title=\"%s\">",attachName,attachName,attachName));
                    continue;
                }
                // 2.2 Inline image referenced by content id
                if (!TextUtils.isEmpty(attachment.contentId)) {
                    StringBuilder stb2 = new StringBuilder(attachment.contentId);
                    int openB = stb2.indexOf("<");
                    if (openB != -1) {
                        stb2.deleteCharAt(openB);
                    }
                    int closeB = stb2.indexOf(">");
                    if (closeB != -1) {
                        stb2.deleteCharAt(closeB);
                    }
                    String cidName = stb2.toString();

                    String mailTemp = stb.toString();
                    String temp1 = String.format("cid:%s", cidName);
                    int start = mailTemp.indexOf(temp1);
                    int end = start + temp1.length();
                    // indexOf gives -1 when the reference is absent, and the markup is then left
                    // as it is.
                    if (start >= 0 && end >= 0 && start != end) {
                        stb.replace(start, end, tempFileName);
                    }
                    continue;
                }
                // Reached only for images with no content id that are not attachments. An inline
                // one is appended as an IMG tag; any other disposition adds nothing.
                if (attachment.disposition
                        .compareToIgnoreCase("inline") == 0) {
                    stb.append(String.format( "<IMG src=\"%s\" alt=\"%s\" title=\"%s\">",attachName,attachName,attachName));
                }
            }
        }

        String content = "";
        String contentType = "";
        // 3 Begin to process data from here
        if (mail.bodyParts.size() >= 1) {
            MailMessage.MailPart part1 = mail.bodyParts.get(0);
            content = stb.toString();
            part1.content = content;
            contentType = part1.contentType;
        }

        // 4 Delete the previous temp folder
        if (tempDirPath != null) {
            if (!tempDirPath.equals(tempdir)) {
                if (tempDirPath != null) {
                    deleteTempDir(tempDirPath);
                }
            }
        }
        tempDirPath = tempdir;
        StringBuffer strB = new StringBuffer();
        if (tempdir == null)
            strB.append("about:blank");
        else
            strB.append("file://").append(tempdir);
        String baseURL = strB.toString();
        // 5 show the content
        if (bodyWebView == null)
            return;
        bodyWebView.loadDataWithBaseURL(baseURL, content, contentType, "utf-8",
                null);
        bodyWebView.setVisibility(View.VISIBLE);
        mailBodyTextScrollview.setVisibility(View.INVISIBLE);
        // 6 show the attachment
        attachmentNames.clear();
        attachmentTypes.clear();
        if (attachmentPaths != null) {
            attachmentPaths.clear();
        } else {
            attachmentPaths = new HashMap<String, Object>();
        }
        int attachCount = mail.attachments.size();
        if (attachCount > 0) {
            for (int index = 0; index != attachCount; ++index) {
                MailMessage.Attachment attachment = mail.attachments.get(index);
                // Only disposition attachment entries get rows; inline images appear only in the
                // body. Example: attachments [inline logo.png, attachment a.pdf] give one row,
                // a.pdf, at position 0.
                if (attachment.disposition.compareToIgnoreCase("attachment") == 0) {
                    attachmentNames.add(attachment.fileName);
                    attachmentTypes.add(attachment.contentType);
                    attachmentPaths.put(attachment.fileName, attachment.path);
                }
            }
        }
        if (attachmentNames.size() > 0) {
            // A new adapter is set in both branches, so an empty message replaces the old rows.
            // With no rows the list is removed from the layout.
            listView.setAdapter(new AttachmentAdapter(context, attachmentNames));
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setAdapter(new AttachmentAdapter(context, attachmentNames));
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the folder recursively by starting an rm -r process. The process is not waited for,
     * and an IOException from starting it is ignored.
     */
    private void deleteTempDir(String dirName) {
        File dir = new File(dirName);
        if (dir.exists()) {
            String cmd = "rm -r " + dirName;
            Runtime rt = Runtime.getRuntime();
            try {
                rt.exec(cmd);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Uses rootView directly, so it must run after onCreateView.
     */
    private void clearMailHeader() {
        TextView mailBodyTextSender = (TextView) rootView.findViewById(R.id.mail_body_text_sender);
        TextView mailBodyTextSubject = (TextView) rootView.findViewById(R.id.mail_body_text_subject);
        TextView mailBodyTextDate = (TextView) rootView.findViewById(R.id.mail_body_text_date);
        ScrollView mailBodyTextScrollview = (ScrollView) rootView.findViewById( R.id.mail_body_textScrollview);
        mailBodyTextSender.setText("");
        mailBodyTextSubject.setText("");
        mailBodyTextDate.setText("");
    }

    // for attachment list view
    public static class AttachmentAdapter extends BaseAdapter {
        private List<String> items;
        private int count;
        private Context context;

        public AttachmentAdapter(Context ctx, List<String> fileNames) {
            context = ctx;
            items = fileNames;
            count = items.size();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AttachmentViewHolder holder = null;
            // Rows are inflated once and reused. The holder kept in the view tag avoids repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mail_body_attachment, null);
                holder = new AttachmentViewHolder();
                holder.fileNameView = (TextView) convertView.findViewById(R.id.mail_body_attach_textview);
                convertView.setTag(holder);
            }
            holder = (AttachmentViewHolder) convertView.getTag();
            holder.fileNameView.setText(items.get(position));
            return convertView;
        }

        static class AttachmentViewHolder {
            TextView fileNameView;
        }
    }

}
