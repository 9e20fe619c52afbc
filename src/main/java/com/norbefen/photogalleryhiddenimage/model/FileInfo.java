/*
 * Describes one file or folder entry for the gallery lists and carries it between Android
 * components as a Parcelable. Two entries count as equal when their filePath strings are equal,
 * and list contains and remove calls rely on that. writeToParcel and the Parcel constructor must
 * write and read the same fields in the same order. viewType is left out of both, as it is of the
 * copy constructor.
 */
package com.norbefen.photogalleryhiddenimage.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class FileInfo implements Parcelable {
    public String fileName;
    public String filePath;
    public String fileSize;
    public String fileCreatedTime;
    public Date fileCreatedTimeDate;
    public String fileType;
    public String parentDirectory;
    public String parentDirectoryPath;
    public ArrayList<String> innerFiles;
    /**
     * Defaults to 1 and is back at 1 in any parcelled or copied instance, since neither path
     * carries it.
     */
    public int viewType=1;
    public int total;

    public FileInfo(){}

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public FileInfo(Parcel in)
    {
        fileName = in.readString();
        filePath = in.readString();
        fileSize = in.readString();
        fileCreatedTime = in.readString();
        // A long of -1 marks a null date, mirroring writeToParcel, so a Date whose getTime() is
        // exactly -1 also comes back as null.
        long date = in.readLong();
        fileCreatedTimeDate = date == -1 ? null : new Date(date);
        fileType = in.readString();
        parentDirectory = in.readString();
        parentDirectoryPath = in.readString();
        innerFiles =  in.createStringArrayList();
        total = in.readInt();
    }
    /**
     * Copies field by field but shares the same innerFiles list and Date object with dataInfo, so
     * changing either in place shows in both.
     */
    public FileInfo(FileInfo dataInfo){
        this.fileName=dataInfo.fileName;
        this.filePath=dataInfo.filePath;
        this.fileSize=dataInfo.fileSize;
        this.fileCreatedTime=dataInfo.fileCreatedTime;
        this.fileCreatedTimeDate=dataInfo.fileCreatedTimeDate;
        this.fileType=dataInfo.fileType;
        this.parentDirectory=dataInfo.parentDirectory;
        this.parentDirectoryPath=dataInfo.parentDirectoryPath;
        this.innerFiles=dataInfo.innerFiles;
        this.total=dataInfo.total;

    }

    /**
     * The platform uses this static field to rebuild FileInfo objects and arrays from a Parcel.
     */
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileCreatedTime() {
        return fileCreatedTime;
    }

    public void setFileCreatedTime(String fileCreatedTime) {
        this.fileCreatedTime = fileCreatedTime;
    }

    public Date getFileCreatedTimeDate() {
        return fileCreatedTimeDate;
    }

    public void setFileCreatedTimeDate(Date fileCreatedTimeDate) {
        this.fileCreatedTimeDate = fileCreatedTimeDate;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getParentDirectory() {
        return parentDirectory;
    }

    public void setParentDirectory(String parentDirectory) {
        this.parentDirectory = parentDirectory;
    }

    public String getParentDirectoryPath() {
        return parentDirectoryPath;
    }

    public void setParentDirectoryPath(String parentDirectoryPath) {
        this.parentDirectoryPath = parentDirectoryPath;
    }

    /**
     * Only filePath is compared, so entries with different names or sizes but the same path are
     * equal; if this entry's filePath is null the call throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj!=null && obj instanceof FileInfo)
        {
            return this.getFilePath().equals(((FileInfo) obj).getFilePath());
        }else {
            return false;
        }

    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(fileName);
        parcel.writeString(filePath);
        parcel.writeString(fileSize);
        parcel.writeString(fileCreatedTime);
        parcel.writeLong(fileCreatedTimeDate != null ? fileCreatedTimeDate.getTime() : -1);
        parcel.writeString(fileType);
        parcel.writeString(parentDirectory);
        parcel.writeString(parentDirectoryPath);
        parcel.writeStringList(innerFiles);
        parcel.writeInt(total);

    }




}
