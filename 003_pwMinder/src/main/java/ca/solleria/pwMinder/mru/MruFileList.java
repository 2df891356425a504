/*
 * Keeps a newest-first list of up to five recently used files and mirrors it in an XML file.
 * getInstance creates the single instance. The constructor reads the file's MRU_FILE elements if
 * the file exists and otherwise starts with an empty list. The deque is the working copy. add,
 * updateRepository and getExistingFiles each change it and then call save. save rebuilds the whole
 * XML document from the deque and overwrites the file. Save failures in those three methods are
 * logged, not thrown, so the in-memory list stays changed even when the file is not written.
 */
package ca.solleria.pwMinder.mru;

import ca.solleria.pwMinder.PwMinderException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Keeps the five most recently used files, stored in .pwminder/mru.xml under the user's home directory.
 */
public class MruFileList {
    private static final Logger logger = LogManager.getLogger(MruFileList.class);
    /**
     * Created on the first successful getInstance call. If the constructor throws, this stays null
     * and the next call tries again.
     */
    private static MruFileList instance = null;

    private Document document;
    private File mruFile;
    /**
     * Head is the most recently used file. The file stores entries in the same order.
     */
    private ArrayDeque<MruFile> entries;

    private MruFileList() throws PwMinderException {
        File userHome = new File(SystemUtils.USER_HOME);
        File appData = new File(userHome, ".pwminder");
        mruFile = new File(appData, "mru.xml");

        if(mruFile.exists() == true){
            SAXBuilder saxBuilder = new SAXBuilder();

            try {
                document = saxBuilder.build(mruFile);
                load();
            } catch (JDOMException e) {
                logger.error("Error while parsing {}", mruFile, e);
                // A parse or read failure is wrapped in PwMinderException, so getInstance throws
                // instead of returning an empty list.
                throw new PwMinderException(String.format("Error while parsing %s", mruFile), e);
            }
            catch (IOException e){
                logger.error("I/O error occured while trying to open {} file.", mruFile.getAbsolutePath(), e);
                throw new PwMinderException(String.format("I/O error occured while trying to open %s file.", mruFile.getAbsolutePath()), e);
            }
        }else{
            Element rootElement = new Element("MRU_FILES");

            document = new Document(rootElement);
            // Nothing is written until the first save.
            entries = new ArrayDeque<MruFile>();
        }

    }

    public static MruFileList getInstance() throws PwMinderException {
        if(instance == null){
            instance = new MruFileList();
        }

        return instance;
    }

    private void load(){
        // Falls back to an empty list rather than failing when there is no parsed document.
        if(document == null){
            entries = new ArrayDeque<MruFile>();
            logger.warn("Document object is null!");
            return;
        }

        Element root = document.getRootElement();
        // File order is newest first, because save writes from the head; addLast below keeps that
        // order.
        java.util.List<Element> list = root.getChildren("MRU_FILE");

        entries = new ArrayDeque<MruFile>(list.size());

        for(Element fileElement : list){
            MruFile mruFileObject = new MruFile(fileElement);
            logger.debug("Adding mruFileObject: {}", mruFileObject.toString());
            entries.addLast(mruFileObject);
        }
    }

    public final void add(MruFile mruFile){
        // Drops an entry equal to the new one, so re-adding a file moves it to the front instead
        // of listing it twice.
        boolean removed = entries.remove(mruFile);

        if(removed){
            logger.debug("Found and removed: {}", mruFile.toString());
        }

        entries.addFirst(mruFile);

        // For example, adding a sixth distinct file makes the size 6 and pollLast drops the
        // oldest, leaving 5. Re-adding a listed file keeps the size unchanged.
        while(entries.size() > 5){
            mruFile = entries.pollLast();
            // The parameter is reused here only to log the dropped entry.
            logger.debug("Removed last mru: {}", mruFile.toString());
        }

        try{
            save();
        }catch(PwMinderException e){
            logger.error("Error saving MRU data to file: {}", this.mruFile.getAbsolutePath(), e);
        }
    }

    public final void updateRepository(String fileName, String repositoryName, String respositoryDescription){
        for(MruFile file : entries){
            // File names match ignoring case. Every matching entry is updated, and the file is
            // saved even when none matched.
            if(file.getFileName().equalsIgnoreCase(fileName)){
                file.setRepositoryName(repositoryName);
                file.setRepositoryDescription(respositoryDescription);
            }
        }

        try{
            save();
        }catch(PwMinderException e){
            logger.error("Error saving MRU data to file: {}", mruFile.getAbsolutePath(), e);
        }

    }

    /**
     * Returns a new list of entries whose files still exist. Entries whose files are gone are
     * removed from the deque for good and the file is rewritten without them.
     */
    public final ArrayList<MruFile> getExistingFiles(){
        ArrayList<MruFile> existingFiles = new ArrayList<MruFile>();

        Iterator it = entries.iterator();
        MruFile mruFile;

        while(it.hasNext()){
            mruFile = (MruFile)it.next();
            if(mruFile.getFile().exists() == true){
                existingFiles.add(mruFile);
            }else{
                // Removing through the iterator avoids a ConcurrentModificationException during
                // iteration.
                it.remove();
            }
        }

        try{
            save();
        }catch(PwMinderException e){
            logger.error("Error saving MRU data to file: {}", this.mruFile.getAbsolutePath(), e);
        }

        return existingFiles;
    }

    /**
     * Returns the first entry whose name matches ignoring case, or null when none does.
     */
    public final MruFile findFile(String fileName){
        for(MruFile file : entries){
            if(file.getFileName().equalsIgnoreCase(fileName)){
               return file;
            }
        }

        return null;
    }

    public final void save() throws PwMinderException {
        document = null;

        // Uses the same MRU_FILES root that the constructor reads back.
        Element rootElement = new Element("MRU_FILES");
        document = new Document(rootElement);

        for(MruFile file : entries){
            Element xmlElement = file.toXml();
            document.getRootElement().addContent(xmlElement);
        }

        // FileOutputStream truncates the file, so each save replaces it completely.
        // try-with-resources closes the stream if writing fails.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(this.mruFile))) {
            XMLOutputter xmlOutputter = new XMLOutputter(Format.getPrettyFormat());
            xmlOutputter.output(document, bos);

            bos.flush();
            bos.close();
        }
        catch (FileNotFoundException e) {
            logger.error("Error finding xml file: {}", this.mruFile, e);
           throw new PwMinderException(String.format("Error finding xml file: %s", this.mruFile), e);
        }
        catch (IOException e) {
            logger.error("I/O error while writing mru file data to file.", e);
            throw new PwMinderException("I/O error while writing mru file data to file.", e);
        }
    }
}
