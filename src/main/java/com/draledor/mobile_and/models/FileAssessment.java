/*
 * Pairs a File with a note and a creation timestamp; type and fileType start as fixed strings.
 */
package com.draledor.mobile_and.models;

import java.io.File;
import java.util.Date;

public class FileAssessment {

    public String type = "file";

    public String fileType = "Image/JPEG";

    public String note;

    public File file;

    public Date timestamp;

    /**
     * timestamp is set to the moment of construction.
     */
    public FileAssessment(File file, String note) {
        this.file = file;
        this.note = note;
        this.timestamp = new Date();
    }

}
