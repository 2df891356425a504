/*
 * Holds one most-recently-used entry: a file name with its repository name and description.
 * Entries are written to and read from an MRU_FILE XML element with matching child names, so toXml
 * output can be fed back to the Element constructor. Equality and hashing use only the file name.
 * Two entries for the same file therefore collide in sets and maps even when their repository
 * details differ.
 */
package ca.solleria.pwMinder.mru;

import java.io.File;
import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

/**
 * An entry of the most recently used file list; entries are equal when their file names are.
 */
public class MruFile implements Serializable {
    private static final Logger logger = LogManager.getLogger(MruFile.class);

    private String fileName;
    private String repositoryName;
    private String repositoryDescription;

    public MruFile(){}

    public MruFile(String fileName, String repositoryName, String repositoryDescription){
        this.fileName = fileName;
        this.repositoryName = repositoryName;
        this.repositoryDescription = repositoryDescription;
    }

    public MruFile(Element fileElement){
        // getChildText returns null when a child element is absent, so a missing field leaves the
        // matching value null.
        this.fileName = fileElement.getChildText("FILENAME");
        this.repositoryName = fileElement.getChildText("REPOSITORY_NAME");
        this.repositoryDescription = fileElement.getChildText("REPOSITORY_DESCRIPTION");
    }

    public final String getFileName() {
        return fileName;
    }

    public final File getFile(){
        // A null file name makes the File constructor throw NullPointerException.
        return new File(fileName);
    }


    public final String getRepositoryName() {
        return repositoryName;
    }

    public final void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }


    public final String getRepositoryDescription() {
        return repositoryDescription;
    }

    public final void setRepositoryDescription(String repositoryDescription) {
        this.repositoryDescription = repositoryDescription;
    }

    public final Element toXml(){
        Element mruFileElement = new Element("MRU_FILE");

        Element xmlFile = new Element("FILENAME");
        Element xmlRepo = new Element("REPOSITORY_NAME");
        Element xmlRepoDescription = new Element("REPOSITORY_DESCRIPTION");

        xmlFile.setText(this.fileName);
        xmlRepo.setText(this.repositoryName);
        xmlRepoDescription.setText(this.repositoryDescription);

        mruFileElement.addContent(xmlFile);
        mruFileElement.addContent(xmlRepo);
        mruFileElement.addContent(xmlRepoDescription);

        return mruFileElement;
    }

    @Override
    public int hashCode(){
        final int prime = 31;
        int hashCode = 1;
        // Example: with a null file name the result is 31 * 1 + 0 = 31; otherwise it is 31 plus
        // the file name's hash, wrapping on int overflow.
        hashCode = prime * hashCode + ((fileName == null) ? 0 : fileName.hashCode());

        return hashCode;
    }

    @Override
    public boolean equals(Object object){
        if(this == object) return true;
        if(object == null) return false;

        if(!(object instanceof MruFile)) return false;

        MruFile mruFile = (MruFile)object;

        // Two null file names count as equal.
        if(fileName == null){
            if(mruFile.fileName != null) return false;
        } else if(!fileName.equals(mruFile.fileName)) return false;

        return true;
    }

    @Override
    public String toString(){
        return fileName;
    }
}
