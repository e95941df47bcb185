/*
 * Copies a report run's output files into a local directory: the destination's directoryPath plus
 * the preference's subfolder, created if needed. The files are either one zip of all requested
 * formats or one file per format. Each copy is named after the report name, RER ID and original
 * extension. The target directory and each target file are checked, by canonical path, to lie
 * inside their parent. An IOException from these checks or from copying makes deliverTo return
 * false.
 */
package com.zennoza.rcl.delivery;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.core.FileTransferDeliveryPreference;
import com.zennoza.rcl.core.IDeliveryPreference;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;
import com.zennoza.rcl.service.RclLocaleCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileSystemDeliveryAgent implements IDeliveryAgent {

    private final static Log log = LogFactory.getLog(FileSystemDeliveryAgent.class);

    /**
     * Returns true when the preference is null, disabled or has no output references, or when all
     * copies succeed. It returns false only on an IOException; other exceptions propagate.
     */
    @Override
    public boolean deliverTo(ReportOutputDestination aDestination, IDeliveryPreference aDeliveryPreference, IDeliveryContext aDeliveryContext) {

        FileTransferDeliveryPreference fileTransferPref = (FileTransferDeliveryPreference) aDeliveryPreference;
        if (fileTransferPref != null && fileTransferPref.isEnabled()) {

            ReportInstanceSummary reportInstanceSummary = aDeliveryContext.getReportInstanceSummary();

            // The required directoryPath is read before checking whether there is anything to
            // deliver.
            String baseOutputDirProperty = aDestination.getRequiredPropertyValue("directoryPath");
            aDestination.getPropertyValue("script");
            if (fileTransferPref.getOutputReferences().size() == 0) {
                // nothing to do!!!
                log.warn("File Xfer Delivery Preference for RER [" + aDeliveryContext.getRerId() + "] has 0 output references (nothing for me to do)");
            } else {
                try {
                    // Plain concatenation: base "/data/out" with subfolder "/acme" gives
                    // "/data/out/acme". With "acme" it gives "/data/outacme", which the
                    // containment check rejects.
                    String outputDirPath = baseOutputDirProperty + fileTransferPref.getSubFolderPathForConcatenation();
                    File outputDir = new File(outputDirPath);
                    // Canonical paths resolve ".." segments and symlinks, and the check runs
                    // before mkdirs, so no directory outside the base gets created. An empty base
                    // skips it.
                    if (!StringUtils.isEmpty(baseOutputDirProperty) && !isWithin(new File(baseOutputDirProperty), outputDir)) {
                        throw new IOException("output directory [" + outputDirPath + "] is outside of directory [" + baseOutputDirProperty + "]");
                    }
                    // The result of mkdirs is ignored; if the directory is missing, opening the
                    // output stream below fails with an IOException.
                    outputDir.mkdirs();
                    Iterator itor;
                    File file;

                    List filesToCopy = new ArrayList<File>();
                    if (fileTransferPref.isZip()) {
                        filesToCopy.add(aDeliveryContext.getZipFileFor(fileTransferPref.getOutputReferences().toArray(new OutputFormatEnum[0])));
                    } else {
                        itor = fileTransferPref.getOutputReferences().iterator();
                        while (itor.hasNext()) {
                            filesToCopy.add(aDeliveryContext.getFileFor((OutputFormatEnum) itor.next()));
                        }
                    }

                    Iterator uploadItor = filesToCopy.iterator();
                    while (uploadItor.hasNext()) {
                        file = (File) uploadItor.next();
                        // A report name containing separators or ".." could resolve outside
                        // outputDir, and the next check rejects that.
                        File destFile = new File(outputDir, reportInstanceSummary.getReportName(RclLocaleCache.getSystemDefaultLocale()) + " (" + reportInstanceSummary.getReportExecutionRequestId() + ")." + StringUtils.substringAfterLast(file.getName(), "."));
                        if (!isWithin(outputDir, destFile)) {
                            throw new IOException("output file [" + destFile.getPath() + "] is outside of directory [" + outputDirPath + "]");
                        }

                        log.debug("delivering output for RER [" + aDeliveryContext.getReportInstance().getReportExecutionRequest().getId() + "] to local file [" + destFile.getCanonicalPath() + "]");
                        FileInputStream inputStream = new FileInputStream(file);
                        FileOutputStream outputFile = new FileOutputStream(destFile);
                        // An existing file with the same name is overwritten, since
                        // FileOutputStream truncates it.
                        Util.copyStream(inputStream, outputFile);
                    }
                } catch (IOException e) {
                    log.error("exception occurred while trying to upload files [" + e.getMessage() + "]", e);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * True when aFile is aBaseDir itself or lies below it once both are canonical. The separator
     * is appended before prefix matching so "/data/out" does not match "/data/output". A base
     * already ending in a separator, such as "/", is used as is.
     */
    private static boolean isWithin(File aBaseDir, File aFile) throws IOException {
        String base = aBaseDir.getCanonicalPath();
        String path = aFile.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
}
