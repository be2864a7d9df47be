package eltalia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * PLACEHOLDER until issue 7 lands: multipart/form-data POST.
 */
public class MultipartFileUploader {

    public MultipartFileUploader(String requestURL, String charset) throws IOException {
    }

    public void addFormField(String name, String value) {
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
    }

    public List<String> finish() throws IOException {
        return new ArrayList<String>();
    }
}
