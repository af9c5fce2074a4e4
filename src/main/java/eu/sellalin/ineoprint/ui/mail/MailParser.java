/*
 * Turns a raw MIME mail stream, parsed with Apache James mime4j's DefaultMessageBuilder, into a
 * MailMessage holding decoded header values, display parts (MailPart) and a list of attachments.
 * parseHeaders reads only the top-level header. parseMessage2 walks the entity tree through
 * processEntity, processMultipart, addAttachment and collectHtmlBody, which all write into the
 * instance field message and advance the static counter partCount. Mails nested as message/rfc822
 * bodies or as .eml attachments are first gathered into a separate PartResult by readPartInfo,
 * processPart, processMultipartInto, addPart and addHtmlPart, merged level by level with
 * mergeParts, and then copied into message by appendToResult under a heading with From, Subject
 * and Date. Because message and partCount are shared state, an instance handles one parse at a
 * time, and only the constructor resets partCount.
 */
package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.ui.common.PageMobileException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;
import org.apache.james.mime4j.dom.BinaryBody;
import org.apache.james.mime4j.dom.Body;
import org.apache.james.mime4j.dom.Entity;
import org.apache.james.mime4j.dom.Header;
import org.apache.james.mime4j.dom.Multipart;
import org.apache.james.mime4j.dom.TextBody;
import org.apache.james.mime4j.dom.address.Mailbox;
import org.apache.james.mime4j.dom.address.MailboxList;
import org.apache.james.mime4j.dom.field.AddressListField;
import org.apache.james.mime4j.dom.field.ContentTypeField;
import org.apache.james.mime4j.dom.field.DateTimeField;
import org.apache.james.mime4j.dom.field.UnstructuredField;
import org.apache.james.mime4j.field.address.AddressFormatter;
import org.apache.james.mime4j.message.DefaultMessageBuilder;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.util.CharsetUtil;

public class MailParser {
	
	/**
	 * The message being built by parseMessage2; processEntity and its helpers add body parts and
	 * attachments to it directly, so it only means something during and right after one
	 * parseMessage2 call. reset sets it to null.
	 */
	private MailMessage message;
	/**
	 * Copied into accountName of every MailMessage built from a header; after reset it is null, so
	 * later parses produce a null accountName.
	 */
	private String account;
	/**
	 * Number of attachments added to message, used as the index that inline-image placeholders
	 * store in attachmentIndex. Being static, it is shared by every MailParser; the constructor
	 * resets it to 0 but parseMessage2 does not, so a second parse on the same instance keeps
	 * counting from the previous total.
	 */
	private static int partCount = 0;
	
	/**
	 * Collects what is found in a nested mail: message holds its headers, display parts and
	 * attachments, count the attachments added so far (doing for the nested message what partCount
	 * does for the outer one), and fileName and name the Content-Disposition file name and
	 * Content-Type name of the carrying part, which the heading prints, fileName first.
	 */
	private class PartResult
	{
		public MailMessage message;
		public int count = 0;
		public String fileName = null;
		public String name = null;
		public String disposition = null;
		public String mimeType = null;
	}
	
	/**
	 * Resets the static partCount, so constructing any parser restarts the attachment index seen
	 * by every instance.
	 */
	public MailParser(String account)
	{
		this.account = account;
		partCount = 0;
	}
	
	/**
	 * Builds the whole message but reads only the top-level header fields; returns null when
	 * mime4j fails with an I/O or MIME error. From and To are RFC 2047 decoded after extractText
	 * formats them, Subject is taken as extractText gives it, and Date is extractText's short
	 * form. From, Subject, Date, To and Content-Transfer-Encoding must match in exact case,
	 * Message-ID in any case. Neither message nor partCount is touched.
	 */
	public MailMessage parseHeaders(InputStream stream)
	{
		MailMessage result = null;	
		Entity mime4jMessage;
		try {
			mime4jMessage = buildMessage(stream);
		}
		catch (PageMobileException e) {
			return result;
		}
		
		result = new MailMessage();
		result.accountName = account;
		
		Header header = mime4jMessage.getHeader();
        for (Field field : header.getFields()) {
        	String name = field.getName();
        	
        	if (name.equals("From")) {
        		// extractText writes each mailbox followed by a comma and a space, the last one
        		// too; decodeEncodedWords then expands any encoded words left in display names.
        		result.from = DecoderUtil.decodeEncodedWords(extractText(field), new DecodeMonitor());
        	}
        	else if (name.equals("Subject")) {
        		result.subject = extractText(field);
        	}
        	else if (name.equals("Date")) {
        		result.date = extractText(field);
        	}
        	else if (name.equals("Content-Transfer-Encoding")) {
        		result.transferEncoding = extractText(field);
            }
        	else if (name.compareToIgnoreCase("Message-ID") == 0) {
        		result.messageId = extractText(field);
            }
        	else if (name.equals("To")) {
        		result.to = DecoderUtil.decodeEncodedWords(extractText(field), new DecodeMonitor());
            }
        }
		return result;
	}
	
	/**
	 * Drops the built message and the account name; partCount keeps its value.
	 */
	public void reset()
	{
		message = null;
		account = null;
	}
	
	/**
	 * Full parse returning header values, body parts and attachments. On a MIME or I/O error the
	 * empty MailMessage created on the first line is returned, without accountName. Attachment
	 * indexes continue from whatever partCount holds, since it is not reset here.
	 */
	public MailMessage parseMessage2(InputStream stream)
	{
		message = new MailMessage();
		Entity mime4jMessage = null;
		try {
			mime4jMessage = buildMessage(stream);
		}
		catch (PageMobileException e) {
			return message;
		}
		
		message.accountName = account;
		
		Header header = mime4jMessage.getHeader();
		// Replaces message with the object readHeaderFields fills (it sets accountName itself);
		// this must come before processEntity, which appends to whatever message refers to at that
		// point.
		message = readHeaderFields(header);
		processEntity(mime4jMessage);
		// Detaches the top-level body once the walk is done; attachments still hold their own Body
		// references in part.
		mime4jMessage.removeBody();
		return message;
	}


	/**
	 * Wraps mime4j parse failures in PageMobileException so callers handle one type;
	 * MimeIOException is a subclass of IOException, so it has to be caught first to keep its own
	 * label.
	 */
	private Entity buildMessage(InputStream MessageStream) throws PageMobileException 
	{
    	Entity mime4jMessage;
    		try {
    			mime4jMessage = new DefaultMessageBuilder().parseMessage(MessageStream);
    		} catch (org.apache.james.mime4j.MimeIOException e) {
    			throw new PageMobileException("MimeException", e);
    		} catch (IOException e) {
    			throw new PageMobileException("IOException", e);
    		}
        return mime4jMessage;
    }

	/**
	 * Reads the same fields as parseHeaders plus contentType and the nonText flag, with
	 * accountName set from account; used for the top-level message and for every nested mail.
	 */
	private MailMessage readHeaderFields(Header header) 
	{
		MailMessage result = new MailMessage();
		String name;
		
		result.accountName = account;
        for (Field field : header.getFields()) {
        	name = field.getName();
        	
        	if (name.equals("From")) {
        		result.from = DecoderUtil.decodeEncodedWords(extractText(field), new DecodeMonitor());
        	}
        	else if (name.equals("Subject")) {
        		result.subject = extractText(field);
        	}
        	else if (name.equals("Date")) {
        		result.date = extractText(field);
        	}
        	else if (name.equals("Content-Type")) {
        		result.contentType = extractText(field);
        		// contentType is extractText's rendering, e.g. "MIME type:
        		// multipart/mixed\nboundary = x\n", which contains none of the three types
        		// searched for, so nonText becomes 1. The test is a substring search over the
        		// whole rendering, parameters included.
        		if (result.contentType.indexOf("text/plain") == -1 && result.contentType.indexOf("text/html") == -1
        				&& result.contentType.indexOf("multipart/alternative") == -1) {
        			result.nonText = 1;
        		}
            }
        	else if (name.equals("Content-Transfer-Encoding")) {
        		result.transferEncoding = extractText(field);
            }
        	else if (name.compareToIgnoreCase("Message-ID") == 0) {
            	result.messageId = extractText(field);
            }
        	else if (name.equals("To")) {
        		result.to = DecoderUtil.decodeEncodedWords(extractText(field), new DecodeMonitor());
            }
        }
		return result;
	}


	/**
	 * Reads the content fields of one part header, matching names in any case. Only contentType,
	 * transferEncoding, description, disposition and contentId are set; contentType keeps the
	 * "MIME type: ..." layout from extractText that extractHeaderValue later searches.
	 */
	private MailMessage readPartHeader(Header header) 
	{
		MailMessage result = new MailMessage();
		String name, text;

        for (Field field : header.getFields()) {
        	name = field.getName();
        	text = extractText(field);
        	if (name.compareToIgnoreCase("Content-Type") == 0) {
        		result.contentType = text;
            }
        	else if (name.compareToIgnoreCase("Content-Transfer-Encoding") == 0) {
            	result.transferEncoding = text;
            }
        	else if (name.compareToIgnoreCase("Content-Description") == 0) {
        		result.description = text;
            }
        	else if (name.compareToIgnoreCase("Content-Disposition") == 0) {
        		result.disposition = text;
            }
        	else if (name.compareToIgnoreCase("Content-ID") == 0) {
        		result.contentId = text;
            }
        }
		return result;
	}
	
	
	/**
	 * Marks message as multipart and keeps this multipart's preamble and epilogue; a deeper
	 * multipart overwrites them, since all levels write into the same message. Children are
	 * processed in document order, which fixes the order of body parts and attachments.
	 */
	private void processMultipart(Multipart multipart) 
	{
		message.multipart = 1;
		message.preamble = multipart.getPreamble();
		message.epilogue = multipart.getEpilogue();

		for (Entity bodyPart : multipart.getBodyParts()) {
			processEntity(bodyPart);
			bodyPart.removeBody();
		}
	}
	
	/**
	 * Dispatches one entity of the outer message by body type: a multipart recurses, an embedded
	 * message/rfc822 is gathered into a PartResult and appended under a heading, and a leaf is
	 * either an alternative (only its HTML is kept) or goes to addAttachment, which also produces
	 * inline text parts. A leaf with no parent is the body of a single-part top-level message.
	 */
	private void processEntity(Entity mime4jMessage) 
	{
		Header header = mime4jMessage.getHeader();
		readPartHeader(header);
		Body body = mime4jMessage.getBody();
		PartResult partResult;

		if (body instanceof Multipart) {
			processMultipart((Multipart) body);
		}
		else if (body instanceof org.apache.james.mime4j.dom.Message) {
			partResult = new PartResult();
			partResult.message = new MailMessage();
			// The nested message is the body object itself, fetched before readPartInfo calls
			// removeBody on mime4jMessage.
			Entity nestedMessage = (Entity) body;
			Header nestedHeader = nestedMessage.getHeader();
			// readHeaderFields supplies the nested From, Subject and Date; readPartInfo then adds
			// the carrying part's file name and name for the heading.
			partResult.message = readHeaderFields(nestedHeader);
			partResult = readPartInfo(mime4jMessage, partResult);
			partResult = processPart(nestedMessage, partResult);
			// The nested mail is appended only when it has both From and Date; otherwise none of
			// its content reaches message.
			if (partResult != null && partResult.message.from != null && partResult.message.date != null) {
				if (body instanceof TextBody) {	
					BufferedReader reader;
					try {
						InputStream inStream = ((TextBody) body).getInputStream();
						reader = new BufferedReader(new InputStreamReader(inStream));
						String charset = detectCharset(reader);
						if (charset != null) {
							try {
								String subject = partResult.message.subject;
								String attCharSubject = new String(subject.getBytes("ISO-8859-1"), charset);
								partResult.message.subject = attCharSubject;
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
						}
						reader.close(); 
					} catch (IOException e2) {
					} catch (PageMobileException e) {
					}
				}
				appendToResult(partResult);
			}
			nestedMessage.removeBody();
		}
		else {
			// For a leaf, the Content-Type of the parent entity decides its role.
			Entity parent = mime4jMessage.getParent();
			if (parent == null) {
				addAttachment(mime4jMessage);
				return;
			}
			else {
				MailMessage parentHeader = readPartHeader(parent.getHeader());
				// extractHeaderValue takes the text after "MIME type: " from the line-split
				// rendering, e.g. "multipart/alternative" from "MIME type:
				// multipart/alternative\nboundary = b1\n". A parent with no Content-Type gives "",
				// which sends the part to addAttachment.
				if (extractHeaderValue(parentHeader.contentType, "MIME type: ", "\n").equals("multipart/alternative"))
					collectHtmlBody(body);
				else
					addAttachment(mime4jMessage);
			}
		}
		mime4jMessage.removeBody();
	}
	
	/**
	 * Keeps only the text/html alternative; text/plain and any other alternatives of the same
	 * multipart/alternative are not added to message. Content is the decoded text from
	 * extractText, charset that of the part.
	 */
	private void collectHtmlBody(Body body)
	{
		Entity bodypart = body.getParent();
		if (bodypart.getMimeType().equals("text/html")) {
			MailMessage.MailPart part = new MailMessage.MailPart();
			part.content = extractText(body);
			part.contentType = "text/html";
			part.charset = bodypart.getCharset();
			part.plain = false;
			message.bodyParts.add(part);
		}
	}
	
	/**
	 * Classifies one leaf of the outer message: inline text becomes a body part, an inline image
	 * becomes a placeholder part plus an attachment, an .eml attachment that parses as a mail with
	 * From and Date is appended through appendToResult, and anything else becomes an attachment.
	 * Each attachment added increments partCount, so it keeps counting the attachments added since
	 * the constructor ran.
	 */
	private void addAttachment(Entity mime4jMessage) 
	{
		Entity nestedMessage = null;
		MailMessage partHeader = readPartHeader(mime4jMessage.getHeader());
		Body body = mime4jMessage.getBody();
		String encodedFileName = null;	
		Entity bodypart = body.getParent();

		encodedFileName = bodypart.getFilename();

		// Name from the Content-Type name parameter, read from extractText's "name = ..." line;
		// whitespace is stripped before RFC 2047 decoding and U+FFFD removed after, so "report
		// 1.pdf" becomes "report1.pdf". Without a name parameter this is empty.
		String nameFromContent = removeReplacementChars(DecoderUtil.decodeEncodedWords(
	    		stripWhitespace(extractHeaderValue(partHeader.contentType, "name = ", "\n")), new DecodeMonitor()));
		String fileName = null;
		// fileName, when present, is the Content-Disposition filename parameter cleaned the same
		// way; it takes precedence over nameFromContent for the attachment name and for the
		// extension test.
		if (encodedFileName != null)
			fileName = removeReplacementChars(DecoderUtil.decodeEncodedWords(
			    		stripWhitespace(encodedFileName), new DecodeMonitor()));
		String disposition = bodypart.getDispositionType();

		String mimeType = bodypart.getMimeType();
		
		String checkExtension = null;
		if (fileName != null)
			checkExtension = fileName;
		else
			checkExtension = nameFromContent;
		// Last four characters of the chosen name, used only to spot ".eml" in any case:
		// "note.EML" gives ".EML", while a name of four characters or fewer, such as ".eml" alone,
		// gives null.
		String extension = checkExtension.length() <= 4 ? null : checkExtension.substring(checkExtension.length() - 4);
		
		// A substring match: any MIME type containing "text/" takes this branch.
		if (mimeType.matches(".*text/.*")) {
			MailMessage.MailPart part = new MailMessage.MailPart();
			
			if (disposition != null && disposition.compareToIgnoreCase("attachment") == 0)
			{
				// text attachment, possibly an attached .eml message
				boolean nestedEmail = false;

				// Only a TextBody with an .eml name is tried as a mail; buildMessage throws on a
				// parse failure, which leaves nestedEmail false so the part is stored as an
				// ordinary attachment.
				if (body instanceof TextBody && extension != null && extension.compareToIgnoreCase(".eml") == 0) {
					TextBody textBody = (TextBody) body;
					try {
						nestedMessage = buildMessage(textBody.getInputStream());
						if (nestedMessage != null) {
							nestedEmail = true;
						}
					} catch (IOException e3) {
					} catch (PageMobileException e) {
					}
				}
				
				
				if (nestedEmail) {
					// part nested in a message/rfc822 message
					PartResult nestedPartResult = new PartResult();
					nestedPartResult.message = new MailMessage();
					nestedPartResult.message = readHeaderFields(nestedMessage.getHeader());
					nestedPartResult = readPartInfo(mime4jMessage, nestedPartResult);
					nestedPartResult = processPart(nestedMessage, nestedPartResult);
					// The nested mail counts only with both From and Date; otherwise nestedEmail
					// is reset and the part is stored by the attachment branch below.
					if (nestedPartResult != null && nestedPartResult.message.from != null && nestedPartResult.message.date != null) {
						if (body instanceof TextBody) {	
							BufferedReader reader;
							try {
								InputStream inStream = ((TextBody) body).getInputStream();
								// Reads the raw .eml text as ISO-8859-1, one char per byte, so
								// detectCharset sees header lines exactly as the bytes spell them.
								reader = new BufferedReader(new InputStreamReader(inStream, "ISO-8859-1"));
								String charset = detectCharset(reader);
								if (charset != null) {
									try {
										String subject = nestedPartResult.message.subject;
										// Re-reads a subject that held raw non-ASCII bytes: it is
										// turned back into bytes with ISO-8859-1 and decoded in
										// the detected charset, e.g. a UTF-8 "ü" seen as the two
										// chars "Ã¼" becomes "ü". This assumes each subject char
										// stands for one original byte.
										String attCharSubject = new String(subject.getBytes("ISO-8859-1"), charset);
										nestedPartResult.message.subject = attCharSubject;
									} catch (UnsupportedEncodingException e1) {
										e1.printStackTrace();
									}
								}
								reader.close(); 
							} catch (IOException e2) {
							} catch (PageMobileException e) {
							}
						}
						appendToResult(nestedPartResult);
					}
					else
						nestedEmail = false;
				}
				
				// Runs in both outcomes, so the parsed nested tree gives up its body whether it
				// was used or not.
				if (nestedMessage != null)
					nestedMessage.removeBody();
				if (!nestedEmail) {
					MailMessage.Attachment attachment = new MailMessage.Attachment();
					if (fileName != null)
						attachment.fileName = fileName;
					else
						attachment.fileName = nameFromContent;
					attachment.part = body;
					attachment.charset = bodypart.getCharset();
					attachment.encoding = bodypart.getContentTransferEncoding();
					attachment.disposition = disposition;
					attachment.contentType = mimeType;
					message.attachments.add(attachment);
					partCount = partCount + 1;
				}
			}
			else {
				// inline text
				String text;
				// Plain text is HTML-escaped (newlines become <br>, runs of spaces keep their
				// width) so every inline part can be shown as HTML; that is why contentType is
				// always "text/html" and plain records where the text came from.
				if (mimeType.equals("text/plain")) {
					text = escapeHtml(extractText(body));
					part.plain = true;
				} else {
					text = extractText(body);
					part.plain = false;
				}
				part.content = text;
				part.contentType = "text/html";
				part.charset = bodypart.getCharset();
				message.bodyParts.add(part);
			}
		}
		else if (mimeType.matches(".*image/.*")) {
			// attached inline image or image with no disposition
			if (disposition == null)
				disposition = "inline";
			// A missing disposition counts as inline. An inline image yields a placeholder part
			// with no content whose attachmentIndex is the current partCount, the index the
			// attachment added right after it receives, and whose partId carries the Content-ID;
			// the attachment is named only from the Content-Type name.
			if (disposition.compareToIgnoreCase("inline") == 0) {
				MailMessage.MailPart part = new MailMessage.MailPart();
				part.content = null;
				part.contentType = mimeType;
				part.charset = null;
				part.attachmentIndex = partCount;
				part.partName = nameFromContent;
				part.partId = partHeader.contentId;
				message.bodyParts.add(part);
				MailMessage.Attachment attachment = new MailMessage.Attachment();
				attachment.fileName = nameFromContent;
				attachment.part = body;
				attachment.charset = bodypart.getCharset();
				attachment.encoding = bodypart.getContentTransferEncoding();
				attachment.disposition = disposition;
				attachment.contentType = mimeType;
				attachment.contentId = partHeader.contentId;
				message.attachments.add(attachment);
				partCount = partCount + 1;
			}
			else {
				MailMessage.Attachment attachment = new MailMessage.Attachment();
				if (fileName != null)
					attachment.fileName = fileName;
				else
					attachment.fileName = nameFromContent;
				attachment.part = body;
				attachment.charset = bodypart.getCharset();
				attachment.encoding = bodypart.getContentTransferEncoding();
				attachment.disposition = disposition;
				attachment.contentType = mimeType;
				message.attachments.add(attachment);
				partCount = partCount + 1;
			}
		}
		else {
			// attachment
			boolean nestedEmail = false;
			String text = null;
			
			// Non-text parts with an .eml name are read byte by byte into chars U+0000 to U+00FF;
			// encoding that String with ISO-8859-1 restores the exact bytes, so the same text can
			// feed both buildMessage and detectCharset.
			if (body instanceof BinaryBody && extension != null && extension.compareToIgnoreCase(".eml") == 0) {
				BinaryBody binaryBody = (BinaryBody) body;
				InputStream inStream;
				StringBuffer sb = null;
				try {
					inStream = binaryBody.getInputStream();
					sb = new StringBuffer();
					int t;
					while ((t = inStream.read()) != -1)
						sb.append( (char) t);
					text = sb.toString();
					nestedMessage = buildMessage(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
					if (nestedMessage != null) {
						nestedEmail = true;
					}
				} catch (IOException e3) {
				} catch (PageMobileException e) {
				}
			}
			
			if (nestedEmail) {
				// part nested in a message/rfc822 message				
				PartResult nestedPartResult = new PartResult();
				nestedPartResult.message = new MailMessage();
				nestedPartResult.message = readHeaderFields(nestedMessage.getHeader());
				nestedPartResult = readPartInfo(mime4jMessage, nestedPartResult);
				nestedPartResult = processPart(nestedMessage, nestedPartResult);
				if (nestedPartResult != null && nestedPartResult.message.from != null && nestedPartResult.message.date != null) {
					if (text != null) {	
						BufferedReader reader;
						try {
							InputStream inStream = new ByteArrayInputStream(text.getBytes("ISO-8859-1"));
							reader = new BufferedReader(new InputStreamReader(inStream, "ISO-8859-1"));
							String charset = detectCharset(reader);
							if (charset != null) {
								try {
									String subject = nestedPartResult.message.subject;
									String attCharSubject = new String(subject.getBytes("ISO-8859-1"), charset);
									nestedPartResult.message.subject = attCharSubject;
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
							}
							reader.close(); 
						} catch (IOException e2) {
						} catch (PageMobileException e) {
						}
					}
					appendToResult(nestedPartResult);
				}
				else
					nestedEmail = false;
			}
			if (nestedMessage != null)
				nestedMessage.removeBody();
			if (!nestedEmail) {
				// A non-text, non-image part without a disposition is recorded with disposition
				// "attachment".
				if (disposition == null)
					disposition = "attachment";
				MailMessage.Attachment attachment = new MailMessage.Attachment();
				if (fileName != null)
					attachment.fileName = fileName;
				else
					attachment.fileName = nameFromContent;
				attachment.part = body;
				attachment.charset = bodypart.getCharset();
				attachment.encoding = bodypart.getContentTransferEncoding();
				attachment.disposition = disposition;
				attachment.contentType = mimeType;
				message.attachments.add(attachment);
				partCount = partCount + 1;
			}
		}
		mime4jMessage.removeBody();
	}
	
	/**
	 * Counterpart of collectHtmlBody for a nested mail: the HTML alternative goes into prevPart's
	 * message. A null prevPart is passed through unchanged, as in the other PartResult helpers.
	 */
	private PartResult addHtmlPart(Body body, PartResult prevPart) 
	{
		PartResult result = prevPart;
		
		if (result == null)
			result = null;
		else {	
			Entity bodypart = body.getParent();
			if (bodypart.getMimeType().equals("text/html")) {
				MailMessage.MailPart part = new MailMessage.MailPart();
				part.content = extractText(body);
				part.contentType = "text/html";
				part.charset = bodypart.getCharset();
				part.plain = false;
				result.message.bodyParts.add(part);
			}
		}
		return result;
	}
	
	/**
	 * Mirror of addAttachment for a nested mail: parts and attachments go into prevPart.message
	 * instead of message, result.count takes the place of partCount for inline-image indexes, and
	 * a further nested .eml is folded in with mergeParts instead of appendToResult. The two
	 * methods apply the same classification rules to outer and nested parts.
	 */
	private PartResult addPart(Entity mime4jMessage, PartResult prevPart) 
	{
		PartResult result = prevPart;
		if (result == null)
			result = null;
		else {	
			Entity nestedMessage = null;
			MailMessage partHeader = readPartHeader(mime4jMessage.getHeader());
			Body body = mime4jMessage.getBody();
			String encodedFileName = null;
			Entity bodypart = body.getParent();

			encodedFileName = bodypart.getFilename();

			String nameFromContent = removeReplacementChars(DecoderUtil.decodeEncodedWords(
		    		stripWhitespace(extractHeaderValue(partHeader.contentType, "name = ", "\n")), new DecodeMonitor()));

			String fileName = null;
			if (encodedFileName != null)
				fileName = removeReplacementChars(DecoderUtil.decodeEncodedWords(
			    		stripWhitespace(encodedFileName), new DecodeMonitor()));
			String disposition = bodypart.getDispositionType();

			String mimeType = bodypart.getMimeType();

			String checkExtension = null;
			if (fileName != null)
				checkExtension = fileName;
			else
				checkExtension = nameFromContent;
			String extension = checkExtension.length() <= 4 ? null : checkExtension.substring(checkExtension.length() - 4);

			if (mimeType.matches(".*text/.*")) {
				MailMessage.MailPart part = new MailMessage.MailPart();

				if (disposition != null && disposition.compareToIgnoreCase("attachment") == 0)
				{
					// text attachment, possibly an attached .eml message
					boolean nestedEmail = false;

					if (body instanceof TextBody && extension != null && extension.compareToIgnoreCase(".eml") == 0) {
						TextBody textBody = (TextBody) body;
						try {
							nestedMessage = buildMessage(textBody.getInputStream());
							if (nestedMessage != null) {
								nestedEmail = true;
							}
						} catch (IOException e3) {
						} catch (PageMobileException e) {
						}
					}
					
					if (nestedEmail) {
						// part nested in a message/rfc822 message
						PartResult nestedPartResult = new PartResult();
						nestedPartResult.message = new MailMessage();
						nestedPartResult.message = readHeaderFields(nestedMessage.getHeader());
						nestedPartResult = readPartInfo(mime4jMessage, nestedPartResult);
						nestedPartResult = processPart(nestedMessage, nestedPartResult);
						if (nestedPartResult != null && nestedPartResult.message.from != null && nestedPartResult.message.date != null) {
							if (body instanceof TextBody) {	
								BufferedReader reader;
								try {
									InputStream inStream = ((TextBody) body).getInputStream();
									reader = new BufferedReader(new InputStreamReader(inStream));
									String charset = detectCharset(reader);
									if (charset != null) {
										try {
											String subject = nestedPartResult.message.subject;
											String attCharSubject = new String(subject.getBytes("ISO-8859-1"), charset);
											nestedPartResult.message.subject = attCharSubject;
										} catch (UnsupportedEncodingException e1) {
											e1.printStackTrace();
										}
									}
									reader.close(); 
								} catch (IOException e2) {
								} catch (PageMobileException e) {
								}
							}
							result = mergeParts(result, nestedPartResult);
						}
						else
							nestedEmail = false;
					}

					if (nestedMessage != null)
						nestedMessage.removeBody();
					if (!nestedEmail) {
						MailMessage.Attachment attachment = new MailMessage.Attachment();
						if (fileName != null)
							attachment.fileName = fileName;
						else
							attachment.fileName = nameFromContent;
						attachment.part = body;
						attachment.charset = bodypart.getCharset();
						attachment.encoding = bodypart.getContentTransferEncoding();
						attachment.disposition = disposition;
						attachment.contentType = mimeType;
						result.message.attachments.add(attachment);
						result.count++;
					}
				}
				else {
					// inline text
					String text;
					if (mimeType.equals("text/plain")) {
						text = escapeHtml(extractText(body));
						part.plain = true;
					} else {
						text = extractText(body);
						part.plain = false;
					}
					part.content = text;
					part.contentType = "text/html";
					part.charset = bodypart.getCharset();
					result.message.bodyParts.add(part);
				}
			}
			else if (mimeType.matches(".*image/.*")) {
				// attached inline image or image with no disposition
				if (disposition == null)
					disposition = "inline";
				if (disposition.compareToIgnoreCase("inline") == 0) {
					MailMessage.MailPart part = new MailMessage.MailPart();
					part.content = null;
					part.contentType = mimeType;
					part.charset = null;
					// Index that the attachment added just below will have in
					// result.message.attachments; mergeParts shifts it when this result is merged
					// into an enclosing one.
					part.attachmentIndex = result.count;
					part.partName = nameFromContent;
					part.partId = partHeader.contentId;
					result.message.bodyParts.add(part);
					MailMessage.Attachment attachment = new MailMessage.Attachment();
					attachment.fileName = nameFromContent;
					attachment.part = body;
					attachment.charset = bodypart.getCharset();
					attachment.encoding = bodypart.getContentTransferEncoding();
					attachment.disposition = disposition;
					attachment.contentType = mimeType;
					attachment.contentId = partHeader.contentId;
					result.message.attachments.add(attachment);
					result.count++;
				}
				else {
					MailMessage.Attachment attachment = new MailMessage.Attachment();
					if (fileName != null)
						attachment.fileName = fileName;
					else
						attachment.fileName = nameFromContent;
					attachment.part = body;
					attachment.charset = bodypart.getCharset();
					attachment.encoding = bodypart.getContentTransferEncoding();
					attachment.disposition = disposition;
					attachment.contentType = mimeType;
					result.message.attachments.add(attachment);
					result.count++;
				}
			}
			else {
				// attachment
				boolean nestedEmail = false;
				String text = null;

				if (body instanceof BinaryBody && extension != null && extension.compareToIgnoreCase(".eml") == 0) {
					BinaryBody binaryBody = (BinaryBody) body;
					InputStream inStream;
					StringBuffer sb = null;
					try {
						inStream = binaryBody.getInputStream();
						sb = new StringBuffer();
						int t;
						while ((t = inStream.read()) != -1)
							sb.append( (char) t);
						text = sb.toString();
						nestedMessage = buildMessage(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
						if (nestedMessage != null) {
							nestedEmail = true;
						}
					} catch (IOException e3) {
					} catch (PageMobileException e) {
					}
				}

				if (nestedEmail) {
					// part nested in a message/rfc822 message				
					PartResult nestedPartResult = new PartResult();
					nestedPartResult.message = new MailMessage();	
					nestedPartResult.message = readHeaderFields(nestedMessage.getHeader());
					nestedPartResult = readPartInfo(mime4jMessage, nestedPartResult);
					nestedPartResult = processPart(nestedMessage, nestedPartResult);
					if (nestedPartResult != null && nestedPartResult.message.from != null && nestedPartResult.message.date != null) {
						if (text != null) {	
							BufferedReader reader;
							try {
								InputStream inStream = new ByteArrayInputStream(text.getBytes("ISO-8859-1"));
								reader = new BufferedReader(new InputStreamReader(inStream, "ISO-8859-1"));
								String charset = detectCharset(reader);
								if (charset != null) {
									try {
										String subject = nestedPartResult.message.subject;
										String attCharSubject = new String(subject.getBytes("ISO-8859-1"), charset);
										nestedPartResult.message.subject = attCharSubject;
									} catch (UnsupportedEncodingException e1) {
										e1.printStackTrace();
									}
								}
								reader.close(); 
							} catch (IOException e2) {
							} catch (PageMobileException e) {
							}
						}
						result = mergeParts(result, nestedPartResult);
					}
					else
						nestedEmail = false;
				}
				if (nestedMessage != null)
					nestedMessage.removeBody();
				if (!nestedEmail) {
					if (disposition == null)
						disposition = "attachment";
					MailMessage.Attachment attachment = new MailMessage.Attachment();
					if (fileName != null)
						attachment.fileName = fileName;
					else
						attachment.fileName = nameFromContent;
					attachment.part = body;
					attachment.charset = bodypart.getCharset();
					attachment.encoding = bodypart.getContentTransferEncoding();
					attachment.disposition = disposition;
					attachment.contentType = mimeType;
					result.message.attachments.add(attachment);
					result.count++;
				}
			}
			mime4jMessage.removeBody();
		}
		return result;
	}


	/**
	 * Renders a mime4j body or header field as a String, choosing the format by runtime type: text
	 * bodies give their decoded text, binary bodies a short summary, fields a formatted value, and
	 * anything else its toString(). extractHeaderValue and readHeaderFields search these formats,
	 * so a change here changes what they find.
	 */
	public static String extractText(Object part) 
	{
		String result = null;
		if (part instanceof TextBody) {
			TextBody textBody = (TextBody) part;
			StringBuilder builder = new StringBuilder();
			Reader reader;
			try {
				// getReader decodes with the part's charset; an IOException is printed and the
				// text read up to that point is returned.
				reader = textBody.getReader();
				int ch;
				while ((ch = reader.read()) != -1)
					builder.append( (char) ch);
			} catch (IOException e) {
				e.printStackTrace();
			}
			result = builder.toString();
		}
		else if (part instanceof BinaryBody) {
			BinaryBody binaryBody = (BinaryBody) part;

			InputStream inputStream;
			int size = 0;
			try {
				inputStream = binaryBody.getInputStream();
				// Reads the whole stream only to count its decoded bytes; the content itself is
				// not kept.
				while (inputStream.read() != -1) {
					size++;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			Entity bodypart = binaryBody.getParent();
			String filename = bodypart.getFilename();
			if (filename == null || filename.length() <= 0)
				;
			// E.g. "Binary body\nMIME type: image/png\nSize of decoded data: 2048 bytes".
			result = "Binary body" + "\n" + "MIME type: " + bodypart.getMimeType() + "\n"
					+ "Size of decoded data: " + size + " bytes";
		}
		else if (part instanceof ContentTypeField) {
			ContentTypeField contentTypeField = (ContentTypeField) part;
			StringBuilder sb = new StringBuilder();
			// Gives "MIME type: text/plain\n" followed by one "key = value\n" line per parameter,
			// such as "charset = utf-8"; extractHeaderValue relies on this layout.
			sb.append("MIME type: " + contentTypeField.getMimeType() + "\n");
			for (Map.Entry<String, String> parameter : contentTypeField.getParameters().entrySet())
				sb.append(parameter.getKey() + " = " + parameter.getValue() + "\n");
			result = sb.toString();
		}
		else if (part instanceof AddressListField) {
			AddressListField addressListField = (AddressListField) part;
			// Groups are flattened into their mailboxes; each formatted mailbox is followed by ",
			// ", the last one included.
			MailboxList mailboxList = addressListField.getAddressList().flatten();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mailboxList.size(); i++) {
				Mailbox mailbox = mailboxList.get(i);
				sb.append(AddressFormatter.DEFAULT.format(mailbox, false) + ", "); 
			}
			result = sb.toString();
		}
		else if (part instanceof DateTimeField) {
			DateTimeField dateField = (DateTimeField) part;
			Date date = dateField.getDate();
			if (date == null)
				result = "";
			else {
				// Formats as "yyyy/MM/dd HH:mm"; when the first ten characters, the day, equal
				// today's in the default time zone, only the "HH:mm" part from index 11 is kept,
				// so mails from today show just the time.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				String now = sdf.format(Calendar.getInstance().getTime());
				result = sdf.format(date);
				if (now.substring(0, 10).equals(result.substring(0, 10)))
					result = result.substring(11);
			}
		} 
		else if (part instanceof UnstructuredField) {
			UnstructuredField unstructuredField = (UnstructuredField) part;
			// Unstructured values, such as Subject, lose any U+FFFD characters.
			result = removeReplacementChars(unstructuredField.getValue());
		} 
		else if (part instanceof Field)
			result = ((Field) part).getBody();
		else
			result = part.toString();

		return result;
	}
	
	/**
	 * Brings a text into the form the body of a parsed mail has, so that the two can be compared:
	 * with asHtml, characters from 160 up are written as numeric character references, as
	 * escapeHtml writes them into plain-text bodies.
	 */
	public String convertCharset(String text, String charset, boolean asHtml) {
		if (text == null || !asHtml)
			return text;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0, len = text.length(); i < len; ++i) {
			char c = text.charAt(i);
			// Example: "Café <b>" becomes "Caf&#233; <b>"; unlike escapeHtml, quotes, ampersands,
			// angle brackets, spaces and line breaks stay as they are.
			if ((0xffff & c) < 160)
				sb.append(c);
			else
				sb.append("&#").append(0xffff & c).append(';');
		}
		return sb.toString();
	}

	/**
	 * Converts plain text to HTML text: quote, ampersand, less-than and greater-than become
	 * entities, a newline becomes <br>, characters from 160 up become numeric references, and in a
	 * run of spaces every second one becomes &nbsp;, e.g. "a   b" with three spaces gives "a
	 * &nbsp; b". Tabs, carriage returns and other characters below 160 pass through; a null
	 * argument throws NullPointerException.
	 */
	public String escapeHtml (String s) { 
		StringBuffer sb = new StringBuffer(s.length()); 
		boolean wasSpace = false; 
		for(int i = 0, len = s.length(); i < len;  ++i) { 
			char c = s.charAt(i); 
			// If we have a space character 
			if(c == ' ') {                
				// Need to replace spaces so they'll be preserved 
				// at word wrap boundaries 
				if(wasSpace) {                    
					sb.append("&nbsp;"); 
					wasSpace = false; 
				} else {                    
					wasSpace = true; 
					sb.append(' '); 
				} 
			} else { 
				// No longer a space 
				wasSpace = false; 
				// Test for characters that need special handling 
				if(c == '"') sb.append("&quot;"); 
				else if(c == '&') sb.append("&amp;"); 
				else if(c == '<') sb.append("&lt;"); 
				else if(c == '>') sb.append("&gt;"); 
				else if(c == '\n') sb.append("<br>");
				else { 
					int ci = 0xffff & c; 
					if(ci < 160 ) sb.append(c); 
					else{ 
						sb.append("&#"); 
						sb.append(new Integer(ci).toString()); 
						sb.append(';'); 
					} 
				} 
			} 
		}         
		return sb.toString(); 
	}
	
	/**
	 * Splits headerStr on any character of delimiter (StringTokenizer drops empty pieces) and
	 * returns the text after param in the last piece containing it, e.g. param "name = " on "MIME
	 * type: image/png\nname = a.png\n" gives "a.png". A null headerStr or no matching piece gives
	 * "".
	 */
	private String extractHeaderValue(String headerStr, String param, String delimiter) 
    {  
		String rval = "";                                                            
		if (headerStr != null) {                                                       
			ArrayList<String> attachParts = new ArrayList<String>();                                 
			StringTokenizer st = new StringTokenizer(headerStr, delimiter);
			while (st.hasMoreTokens()) {                                               
				attachParts.add(st.nextToken());                                         
			}                                                                          
			for (int i = 0, n = attachParts.size(); i != n; ++i) {                     
				String str = (String)attachParts.get(i);                                 
				int found = str.indexOf(param);                                          
				if (found != -1) {                                                       
					try {                                                                  
						rval = str.substring(found + param.length());                        
					} catch(IndexOutOfBoundsException e) {
						return rval;
					}                 
				}                                                                        
			}                                                                          
		}                                                                            
		return rval;                                                                 
    }
	
	/**
	 * Removes every POSIX whitespace character (space, tab, line breaks, form feed, vertical tab),
	 * spaces inside a name included.
	 */
	String stripWhitespace(String src)
	{
		return src.replaceAll("\\p{Space}", "");
	}
	
	/**
	 * Drops every U+FFFD, the character decoders substitute for input they cannot map; a null
	 * argument throws NullPointerException.
	 */
	static String removeReplacementChars(String src) {
	    StringBuffer sb = new StringBuffer();
	    char c;
	    for (int i = 0, len = src.length(); i < len; ++i) {
	        c = src.charAt(i);
	        if (c != 65533)             // 65533 is the Unicode replacement character
	            sb.append(c);
	    }
	    return sb.toString();
	}
	
	/**
	 * Round-trips text through charset: it is encoded and the bytes decoded again, so characters
	 * the charset cannot represent come back as that charset's replacement; with escape the result
	 * also goes through escapeHtml. A null charset means the platform default, and an illegal or
	 * unsupported name makes Charset.forName throw.
	 */
	public String decodeBytes(String text, String charset, boolean escape) {
		Charset chs = null;
		String result = null;
		String encoding = charset;
		
		if (encoding == null) {
			chs = Charset.defaultCharset();
			encoding = chs.name();
		}
		else {
			chs = Charset.forName(encoding);
		}
		
		// A space is appended before encoding and the last byte dropped afterwards, which removes
		// exactly that space when the charset writes it as one final byte.
		CharBuffer chb = CharBuffer.wrap(text + " ");
		ByteBuffer bb = chs.encode(chb);
		byte[] bytes = new byte[bb.limit() - 1];
		bb.get(bytes);
		
		if (escape) {
			String value = null;
			try {
				value = new String(bytes, encoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				value = null;
			}
			result = escapeHtml(value);
		} 
		else {
			try {
				result = new String(bytes, encoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	// returns the charset detected or null for unknown
	public String detectCharset(BufferedReader reader) throws PageMobileException {
		String line;
		String charset = null;
		String mimeBoundary = null;
		boolean firstPart = true;
		boolean multipart = false;
		boolean skip = false;
		boolean charsetInSubject = false;
		
		try {
			while ((line = reader.readLine()) != null) {
				String lowerCase = line.toLowerCase();
				// Reading ends at the closing boundary of a multipart mail, or, for a single-part
				// mail, once the first Content-Type block has been passed.
				if (mimeBoundary != null && line.indexOf("--"+mimeBoundary+ "--") >= 0)
					break;
				else
				if (!firstPart && !multipart)
					break;
				// skip is set after a Content-Type line so the next line is looked at too: a new
				// header (with a colon) or a boundary line ends the block, while a folded
				// continuation line is searched for charset= and boundary= like the Content-Type
				// line itself.
				if (lowerCase.indexOf("content-type:") == 0 || skip) {
					// usual Mime header at the beginning of an email body
					if (skip && line.indexOf(":") > 0) 
					{
						firstPart = false;
						skip = false;
						continue;
					}
					else if (skip && mimeBoundary != null && line.indexOf(mimeBoundary) > 0) {
						firstPart = false;
						skip = false;
						continue;
					}
					else if (lowerCase.indexOf("content-type:") == 0 && lowerCase.indexOf("multipart/") == -1 
							&& lowerCase.indexOf("text/") == -1)
					{
						firstPart = false;
						skip = false;
						continue;
					}
					
					int index = lowerCase.indexOf("charset=");
					if (index >= 0) {
						// The value runs to the next space or the line end; a leading quote is
						// removed together with everything from the closing quote on, so
						// charset="utf-8"; format=flowed gives utf-8.
						int spaceAfter = line.indexOf(" ", index);
						if (spaceAfter > 0 )
							charset = line.substring(index + 8, spaceAfter);
						else
							charset = line.substring(index + 8);
						if (charset.indexOf("\"") == 0) {
							charset = charset.substring(1);
							index = charset.indexOf("\"");
							if (index > 0) {
								charset = charset.substring(0, index);
							}
						}
						// Until a qualifying Subject has been seen, reading goes on so a later
						// charset can replace this one; after that, the next charset found ends
						// the scan.
						if (!charsetInSubject)
							continue;
						else
						break;
					}
					else {
						int found = lowerCase.indexOf("multipart");
						if (found >= 0)
							multipart = true;
					}
					// The boundary is read once, from the line that declared multipart or its
					// continuation, and unquoted the same way as the charset.
					if (multipart && mimeBoundary == null) {
    						index = lowerCase.indexOf("boundary=");
    						if (index >= 0) {
    							int spaceAfter = line.indexOf(" ", index);
    							if (spaceAfter > 0 )
    								mimeBoundary = line.substring(index + 9, spaceAfter);
    							else
    								mimeBoundary = line.substring(index + 9);
    							if (mimeBoundary.indexOf("\"") == 0) {
    								mimeBoundary = mimeBoundary.substring(1);
    								index = mimeBoundary.indexOf("\"");
    								if (index > 0) 
    									mimeBoundary = mimeBoundary.substring(0, index);
    							}
    						}
	        	               }
					skip = true;
				}
				if (lowerCase.indexOf("subject:") == 0) {
					// Looks for an encoded word: an opening =? after "subject:" followed by
					// another ? that leaves at least one character for the charset name.
					int indexOfA = line.indexOf("=?", 8);
					int indexOfB = line.indexOf("?", indexOfA+2);
					// a subject without encoded words but with non-ASCII text takes its charset from the body
					if (indexOfA == -1 || indexOfB == -1 || indexOfB <= indexOfA+2) {
						// Without an encoded word the Subject qualifies only if the line has no ?q
						// or ?b and contains non-ASCII characters: "Subject: Grüße" qualifies,
						// while "Subject: =?UTF-8?B?...?=" and "Subject: Hello" do not and end the
						// scan with null.
						if (lowerCase.indexOf("?q", indexOfA+2) == -1 && lowerCase.indexOf("?b", indexOfA+2) == -1
								&& !CharsetUtil.isASCII(lowerCase))
							charsetInSubject = true;
					}
					if (!charsetInSubject) {
						charset = null;
						break;
					}
				}
				// Stops as soon as ready() reports no input available without blocking.
				if (!reader.ready())
					break;
			}
		} catch (OutOfMemoryError e1) {
			throw new OutOfMemoryError();
		} catch (IOException e) {
			throw new PageMobileException(e);
		}
		// A qualifying Subject with no charset found gives utf-8; without one the result is always
		// null, even if a charset was read.
		if (charsetInSubject && charset == null)
			charset = "utf-8";
		else if (!charsetInSubject)
			charset = null;
		return charset;
	}
	
	/**
	 * Folds a nested mail's result into an enclosing one the way appendToResult folds into
	 * message: an escaped heading part, then the sub-result's body parts and attachments.
	 * Placeholder parts (partName set, which only inline images do) get result.count added to
	 * attachmentIndex, e.g. sub index 0 with 2 attachments already in result becomes 2, its
	 * position once the attachments are appended; count then grows by the number appended.
	 */
	private PartResult mergeParts(PartResult result, PartResult subResult)
	{
		if (result == null || subResult == null)
			result = null;
		else {
			MailMessage.MailPart part = new MailMessage.MailPart();
			String name = subResult.fileName != null ? subResult.fileName : subResult.name;
			if (name.length() == 0)
				name = " NoName ";
			// escapeHtml turns the newlines into <br>; a null Subject is printed as "null".
			String text =  escapeHtml("\n---["+name+"]---\n"+subResult.message.from+"\n"
					+subResult.message.subject+"\n"+subResult.message.date+"\n\n");
			part.plain = true;
			part.content = text;
			part.contentType = "text/html";
			result.message.bodyParts.add(part);
			int htmlParts = result.count;
				for (int i=0, n=subResult.message.bodyParts.size(); i!=n; ++i) {
					MailMessage.MailPart subPart = subResult.message.bodyParts.get(i);
					if (subPart.partName != null)
						subPart.attachmentIndex += htmlParts;
					result.message.bodyParts.add(subPart);
				}
				int atts = subResult.message.attachments.size();
				for (int i=0; i!=atts; ++i) {
					result.message.attachments.add(subResult.message.attachments.get(i));
				}
				result.count += atts;
		}
		return result;
	}
	
	/**
	 * Nested-mail counterpart of processEntity: dispatches by body type into prevPart, recursing
	 * through processMultipartInto and nested message/rfc822 bodies (merged with mergeParts), and
	 * hands leaves to addHtmlPart or addPart. Returns prevPart, or the merge result that replaces
	 * it, or null when prevPart was null.
	 */
	private PartResult processPart(Entity mime4jMessage, PartResult prevPart)
	{
		PartResult result = prevPart;
		if (result == null)
			result = null;
		else {
			Body body = mime4jMessage.getBody();
			PartResult nestedPartResult;
			if (body instanceof Multipart) {
				processMultipartInto((Multipart) body, result);
			}
			else if (body instanceof org.apache.james.mime4j.dom.Message) {
				nestedPartResult = new PartResult();
				nestedPartResult.message = new MailMessage();
				Entity nestedMessage = (Entity) body;
				Header nestedHeader = nestedMessage.getHeader();
				nestedPartResult.message = readHeaderFields(nestedHeader);
				nestedPartResult = readPartInfo(mime4jMessage, nestedPartResult);
				nestedPartResult = processPart(nestedMessage, nestedPartResult);
				if (nestedPartResult != null && result.message.from != null && result.message.date != null)
					result = mergeParts(result, nestedPartResult);
				nestedMessage.removeBody();
			}
			else {
				Entity parent = mime4jMessage.getParent();
				if (parent == null) {
					result = addPart(mime4jMessage, result);
					mime4jMessage.removeBody();
				}
				else {
					MailMessage partHeader = readPartHeader(parent.getHeader());
					if (extractHeaderValue(partHeader.contentType, "MIME type: ", "\n").equals("multipart/alternative"))
						result = addHtmlPart(body, result);
					else {
						result = addPart(mime4jMessage, result);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Marks the nested message as multipart, keeps this multipart's preamble and epilogue, and
	 * feeds each child through processPart in order, passing the same PartResult along.
	 */
	private PartResult processMultipartInto(Multipart multipart, PartResult prevPart) 
	{
		PartResult result = prevPart;
		if (result == null)
			result = null;
		else {
			result.message.multipart = 1;
			result.message.preamble = multipart.getPreamble();
			result.message.epilogue = multipart.getEpilogue();
	
			for (Entity bodyPart : multipart.getBodyParts()) {
				result = processPart(bodyPart, result);
				bodyPart.removeBody();
			}
		}
		return result;
	}
	
	/**
	 * Copies the carrying part's display data into prevPart: file name from Content-Disposition
	 * and name from the Content-Type name parameter, both whitespace-stripped and decoded, plus
	 * disposition and MIME type. It then calls removeBody on the entity, so callers must fetch the
	 * body (the nested message) first; prevPart must not be null and is returned as given.
	 */
	private PartResult readPartInfo(Entity mime4jMessage, PartResult prevPart) 
	{
		PartResult partResult = prevPart;
		MailMessage partHeader = readPartHeader(mime4jMessage.getHeader());

		Body body = mime4jMessage.getBody();
		String encodedFileName = null;

		Entity bodypart = body.getParent();
		if (bodypart != null) {
			encodedFileName = bodypart.getFilename();

			String nameFromContent = removeReplacementChars(DecoderUtil.decodeEncodedWords(
		    		stripWhitespace(extractHeaderValue(partHeader.contentType, "name = ", "\n")), new DecodeMonitor()));
			String fileName = encodedFileName==null? null:
				removeReplacementChars(DecoderUtil.decodeEncodedWords(
			    		stripWhitespace(encodedFileName), new DecodeMonitor()));
			String disposition = bodypart.getDispositionType();

			String mimeType = bodypart.getMimeType();
			partResult.fileName = fileName;
			partResult.name = nameFromContent;
			partResult.disposition = disposition;
			partResult.mimeType = mimeType;
			bodypart.removeBody();
		}
		mime4jMessage.removeBody();
		return partResult;
	}
	
	/**
	 * Appends a nested mail's result to message: an escaped heading with the carrying part's name,
	 * From, Subject and Date, then its body parts and attachments, with partCount advanced by the
	 * number of attachments. Returns false only for a null subResult.
	 */
	private boolean appendToResult(PartResult subResult)
	{
		boolean result = false;
		if (subResult == null)
			result = false;
		else {
			MailMessage.MailPart part = new MailMessage.MailPart();
			String name = subResult.fileName != null ? subResult.fileName : subResult.name;
			if (name.length() == 0)
				name = " NoName ";
			// For the name "fwd.eml" the heading reads "<br>---[fwd.eml]---<br>" followed by From,
			// Subject and Date, each ending in <br>, and one more <br>.
			String text =  escapeHtml("\n---["+name+"]---\n"+subResult.message.from+"\n"
					+subResult.message.subject+"\n"+subResult.message.date+"\n\n");
			part.plain = true;
			part.content = text;
			part.contentType = "text/html";
			message.bodyParts.add(part);
			// Placeholder indexes are shifted past the attachments already in message: with 3
			// there, a nested placeholder at index 1 becomes 4, where its attachment lands after
			// the copy below.
			int htmlParts = partCount;
				for (int i=0, n=subResult.message.bodyParts.size(); i!=n; ++i) {
					MailMessage.MailPart subPart = subResult.message.bodyParts.get(i);
					if (subPart.partName != null)
						subPart.attachmentIndex += htmlParts;
					message.bodyParts.add(subPart);
				}
				int atts = subResult.message.attachments.size();
				for (int i=0; i!=atts; ++i) {
					message.attachments.add(subResult.message.attachments.get(i));
				}
				partCount += atts;
			result = true;
		}
		return result;
	}

}
