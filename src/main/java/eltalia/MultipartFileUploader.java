/*
 * Builds a multipart/form-data POST body part by part, straight onto the output stream of an
 * HttpURLConnection. The constructor opens the connection and its stream, so each addFormField and
 * addFilePart call writes its delimiter, headers, blank line and content at once, in call order.
 * finish writes the closing delimiter, closes the stream, checks the status and reads the reply
 * lines. Text goes through write in the constructor's charset, while file bytes are copied raw.
 * After finish the object cannot be reused, since its stream is closed and its connection
 * disconnected.
 */
package eltalia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sends form fields and files to an URL as one multipart/form-data POST.
 * The body is written while the parts are added; finish() closes it and reads the reply.
 */
public class MultipartFileUploader {

    /**
     * CRLF, the line ending that multipart headers and delimiters need.
     */
    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;

    public MultipartFileUploader(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // boundary casuale per ogni richiesta
        boundary = "----EltaLia" + UUID.randomUUID().toString().replace("-", "");

        // The connection is fully set up before getOutputStream is called, because
        // HttpURLConnection refuses request properties once the stream has been obtained.
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        // The boundary declared here must match the delimiter lines the parts write: each part
        // starts with "--" plus the boundary, and the body ends with "--", the boundary and "--".
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        outputStream = httpConn.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        // A part is its delimiter line, headers, an empty line and then the value; the CRLF after
        // the value puts the next delimiter on its own line.
        write("--" + boundary + LINE_FEED);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED);
        write("Content-Type: text/plain; charset=" + charset + LINE_FEED);
        write(LINE_FEED);
        write(value + LINE_FEED);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        write("--" + boundary + LINE_FEED);
        write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE_FEED);
        write("Content-Type: application/octet-stream" + LINE_FEED);
        write("Content-Transfer-Encoding: binary" + LINE_FEED);
        write(LINE_FEED);

        // File bytes are copied unchanged in 2048-byte chunks, so binary content never passes
        // through the charset; the file is closed in finally even when a read or write fails.
        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[2048];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } finally {
            inputStream.close();
        }
        write(LINE_FEED);
    }

    /**
     * Closes the body and returns the reply lines; a status other than 200 throws IOException.
     */
    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<String>();

        // The closing delimiter must be written last, because anything added after it falls
        // outside the body.
        write("--" + boundary + "--" + LINE_FEED);
        outputStream.flush();
        // Closing the stream completes the request body; getResponseCode below then waits for the
        // server's answer.
        outputStream.close();

        try {
            int status = httpConn.getResponseCode();
            // Only 200 counts as success, so 201 or 204 also throw; disconnect in finally runs
            // either way.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned non-OK status: " + status);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
            reader.close();
        } finally {
            httpConn.disconnect();
        }
        return response;
    }

    /**
     * getBytes with a charset name throws UnsupportedEncodingException, an IOException, when the
     * name is unknown.
     */
    private void write(String s) throws IOException {
        outputStream.write(s.getBytes(charset));
    }
}
