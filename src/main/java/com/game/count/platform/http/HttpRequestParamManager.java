/*
 * Keeps an ordered list of HttpRequestParam entries beside a parallel list of keys, so the entry
 * at index i always has the key at index i. Adding a key that already exists replaces its entry in
 * place, leaving the key list and positions unchanged, so keys stay unique and keep the order of
 * their first insertion. Lookups by key scan the list with equals, and out-of-range index lookups
 * return null or "" instead of throwing. HttpPostParamsUtil walks the entries by index through
 * size and getParam.
 */
package com.game.count.platform.http;

import java.util.ArrayList;
import java.util.List;

public class HttpRequestParamManager {
    private List<HttpRequestParam> params;
    private List<String> paramKeys;

    public HttpRequestParamManager() {
        params = new ArrayList<HttpRequestParam>();
        paramKeys = new ArrayList<String>();
    }

    /**
     * A text field: fileType stays unset, so it is sent as a plain part. For example, add("a","1")
     * followed by add("a","2") leaves one entry at index 0 with value "2".
     */
    public void add(String key, String value) {
        HttpRequestParam param = new HttpRequestParam();
        param.setKey(key);
        param.setValue(value);

        int location = getLocation(key);
        if (location == -1) {
            params.add(param);
            paramKeys.add(key);
        } else {
            params.set(location, param);
        }
    }

    /**
     * A file whose bytes are already in memory.
     */
    public void add(String key, String value, String fileType,
                    byte[] fileContent) {
        HttpRequestParam param = new HttpRequestParam();
        param.setKey(key);
        param.setValue(value);
        param.setFileType(fileType);
        param.setFileByte(fileContent);

        int location = getLocation(key);
        if (location == -1) {
            params.add(param);
            paramKeys.add(key);
        } else {
            params.set(location, param);
        }
    }

    /**
     * A file given by path; HttpPostParamsUtil loads its bytes at upload time.
     */
    public void add(String key, String value, String fileType, String filePath) {
        HttpRequestParam param = new HttpRequestParam();
        param.setKey(key);
        param.setValue(value);
        param.setFileType(fileType);
               
        param.setFilePath(filePath);
        int location = getLocation(key);
        if (location == -1) {
            params.add(param);
            paramKeys.add(key);
        } else {
            params.set(location, param);
        }
    }

    /**
     * Copies only key, value, fileType and fileByte, so a filePath on param is not carried over.
     */
    public void add(HttpRequestParam param) {
        add(param.getKey(), param.getValue(), param.getFileType(),
                param.getFileByte());
    }

    /**
     * Entries are added in source order; keys already present here replace the existing entry in
     * place.
     */
    public void addAll(HttpRequestParamManager requestParams) {
        int size = requestParams.size();
        for (int i = 0; i < size; i++) {
            add(requestParams.getParam(i));
        }
    }

    /**
     * An out-of-range index, including the -1 returned for a missing key, returns false and
     * changes nothing.
     */
    public boolean remove(int location) {
        if (location >= 0 && location < size()) {
            params.remove(location);
            paramKeys.remove(location);
            return true;
        }
        return false;
    }

    public boolean remove(String key) {
        int location = getLocation(key);
        return remove(location);
    }

    public HttpRequestParam getParam(int location) {
        if (location >= 0 && location < paramKeys.size()) {
            return params.get(location);
        }
        return null;
    }

    public HttpRequestParam getParam(String key) {
        int location = getLocation(key);
        return getParam(location);
    }

    /**
     * Returns the index of the first stored key equal to key, or -1 if there is none.
     */
    public int getLocation(String key) {
        int location = -1;
        int size = paramKeys.size();
        for (int i = 0; i < size; i++) {
            if (paramKeys.get(i).equals(key)) {
                location = i;
                break;
            }
        }
        return location;
    }

    /**
     * Returns an empty string rather than null when out of range.
     */
    public String getKey(int location) {
        if (location >= 0 && location < size()) {
            return paramKeys.get(location);
        }
        return "";
    }

    /**
     * An entry counts as a file when fileType is non-null, whether or not it has bytes or a path;
     * this is the same test paramsToUpload uses.
     */
    public boolean hasFile() {
        boolean hasFile = false;
        int size = paramKeys.size();
        for (int i = 0; i < size; i++) {
            if (params.get(i).getFileType() != null) {
                hasFile = true;
                break;
            }
        }
        return hasFile;
    }

    /**
     * Counts entries by the same non-null fileType test as hasFile.
     */
    public int getFilesNum() {
        int count = 0;
        int size = paramKeys.size();
        for (int i = 0; i < size; i++) {
            if (params.get(i).getFileType() != null) {
                count++;
            }
        }
        return count;
    }

    public int size() {
        return paramKeys.size();
    }

    public void clear() {
        params.clear();
        paramKeys.clear();
    }
}
