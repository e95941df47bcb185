package com.zennoza.rcl.service.impl;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.AbstractCrnReportExecutionResponse;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceDao;
import com.zennoza.rcl.reportservice.dao.IReportOutputDataDao;
import com.zennoza.rcl.service.IExecuteImmediateObserver;
import com.zennoza.rcl.service.IReportServiceInternal;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.apache.commons.collections.IterableMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.springframework.jms.core.MessagePostProcessor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

@Service
public class ReportService implements IReportServiceInternal {
    
    static final Log log = LogFactory.getLog( ReportService.class );
    
    private IReportExecutionRequestDao reportExecutionRequestDao;
    private IReportInstanceDao reportInstanceDao;
    private IReportOutputDataDao reportOutputDataDao;
    private MessagePostProcessor rerMessagePostProcessor;
    
    /**
     * Background task that finishes an immediate execution: it stores or re-uses outputs, runs
     * post processors, marks the RER FINISHED and notifies the observer. All state is captured at
     * construction.
     */
    class ExecuteImmediateFinisher extends AbstractRclAsyncTask {
        OutputFormatEnum immediateFormat;
        ReportExecutionRequest rer;
        ReportExecutionRequestInfo rerInfo;
        ReportInstance reportInstance;
        AbstractCrnReportExecutionResponse toolkitResponse;
        IterableMap outputInfoObjects;
        IterableMap attachmentInfoObjects;
        IExecuteImmediateObserver observer;
        
        ExecuteImmediateFinisher(final OutputFormatEnum aImmediateFormat, final ReportExecutionRequest aRer, final ReportExecutionRequestInfo aRerInfo,
            final ReportInstance aReportInstance,  final AbstractCrnReportExecutionResponse aToolkitResponse, final IterableMap aOutputInfoObjects,
            final IterableMap aAttachmentInfoObjects, final IExecuteImmediateObserver anObserver) 
        {
            immediateFormat = aImmediateFormat;
            rer = aRer;
            rerInfo = aRerInfo;
            reportInstance = aReportInstance;
            toolkitResponse = aToolkitResponse;
            outputInfoObjects = aOutputInfoObjects;
            attachmentInfoObjects = aAttachmentInfoObjects;
            observer = anObserver;
        }

        @Override
        protected String getName() {
            return "Finisher task for RER [" + rerInfo.getRerId() + "]";
        }

        @SuppressWarnings( { "unchecked", "rawtypes" } )
        @Override
        protected void executeTask() {
            
            /*
             * Rest of story:
             * 
             * 1.  Store outputs in db and clean up compressed files
             * 2.  Execute Post Rer Processors
             * 3.  Copy the updated fields from the RER info to the RER
             * 4.  Update the RER and report instance in the DB and publish the finished event
             */
            
            log.debug( "\n\n\t\t*** Starting Finisher Task for RER [" + rerInfo.getRerId() + "]\n\n..." );
            
            final Session session = reportExecutionRequestDao.getHibernateSession();
            // With COMMIT flush mode, changes made to the RER and report instance outside a
            // transaction (steps 2 and 3) reach the database only when the step 4 transaction
            // commits.
            session.setFlushMode( FlushMode.COMMIT );
            // The RER and report instance come from another thread's session, so they are attached
            // here before any transaction below touches them.
            reAttachToHibernateSession( session, rer, reportInstance );
            
            final TransactionTemplate transactionTemplate = getNewTransactionTemplate();
            
            // A null re-use id means a fresh run whose outputs must be stored. Otherwise another
            // RER's outputs are re-used.
            if ( rerInfo.getReUseRerId() == null ) {
                
                /*
                 * This is the "normal" case where a fresh report is run and we store all the outputs
                 * and clean up the compressed files.
                 */
                
                // Step 1: Store outputs in db ( wrapped in transaction ) and clean up compressed files
                transactionTemplate.execute( new TransactionCallbackWithoutResult() {
                    public void doInTransactionWithoutResult( TransactionStatus aStatus ) {
                        storeReportOutputsInDb( outputInfoObjects, attachmentInfoObjects, rerInfo, reportInstance );
                    }
                } );
                // Cleanup runs only after the store transaction returns; if storing throws,
                // execute rethrows and the compressed files are left in place.
                final List filesToCleanup = new ArrayList( outputInfoObjects.size() + attachmentInfoObjects.size() );
                filesToCleanup.addAll( outputInfoObjects.values() );
                filesToCleanup.addAll( attachmentInfoObjects.values() );
                cleanUpFiles( filesToCleanup, toolkitResponse, true );
                // Only a fresh run passes through PENDING_POST_EXECUTION; the re-use branch goes
                // straight to POST_EXECUTION.
                rerInfo.setStatusAndTransitionTimes( ReportExecutionStatusEnum.PENDING_POST_EXECUTION );
                
            } else {
                
                /*
                 * The outputs of an earlier RER are re-used, so only the report instance shells
                 * are created for this RER.
                 */
                ReportInstance[] reportInstanceHolder = new ReportInstance[1];
                transactionTemplate.execute( new TransactionCallbackWithoutResult() {
                    public void doInTransactionWithoutResult( TransactionStatus aStatus ) {
                        reportInstanceHolder[ 0 ] = createReportInstanceShells( rer );
                    }
                } );
                // The callback can only hand back its result through the final array. From here
                // on, reportInstance is the shell created for this RER, not the instance passed to
                // the constructor.
                reportInstance = reportInstanceHolder[ 0 ];
            }
            
            // Step 2: Execute Post Rer processors
            rerInfo.setStatusAndTransitionTimes( ReportExecutionStatusEnum.POST_EXECUTION );
            // If a processor throws, FINISHED is never set and nothing from steps 3 and 4 is
            // persisted.
            executePostRerProcessors( rerInfo );
            rerInfo.setStatusAndTransitionTimes( ReportExecutionStatusEnum.FINISHED );
            
            // Step 3: Copy the updated fields from the RER info to the RER
            copyUpdatedFieldsFromRerInfoToRer( rerInfo, rer );
            
            // Step 4: Update the RER and report instance in the DB and publish the finished event
            transactionTemplate.execute( new TransactionCallbackWithoutResult() {
                public void doInTransactionWithoutResult( TransactionStatus aStatus ) {
                    reportExecutionRequestDao.update( rer );
                    // reportInstance may be null here, so only a present instance is updated.
                    if ( reportInstance != null ) {
                        reportInstanceDao.update( reportInstance );
                    }
                    // The finished event is published inside the same transaction as the RER
                    // update.
                    ReportService.this.publishRerFinishedEvent( rerInfo, ReportExecutionStatusEnum.FINISHED );
                }
            } );
            
            if (observer != null) {
            	// Observer failures are logged and swallowed, so they never undo the committed RER
            	// or skip the eager statistics below.
            	try {
					observer.onFinisherTaskComplete(immediateFormat, rer, reportInstance );
				} catch (Throwable e) {
					log.error( e.getMessage(), e );
				}
            }
            
            // Eagerly calculate stats as soon as RER has been completed if configured to do so.
            if ( RclEnvironment.getReportServiceShouldCalculateEagerStats() ) {
                log.debug( "eagerly calculating stats for RER [" + rerInfo.getId() + "]" );
                // Statistics run only after the RER update has committed.
                buildSingleRerStatistic( new Date(), rerInfo.getId() );
            }
        }
    }

    /**
     * Replaces the stored data of one output in its own transaction.
     */
    @Override
    @Transactional
    public void updateOutput( Long aOutputId, InputStream aInputStream, Long aCompressedSize, Long aUncompressedSize ) {
        reportOutputDataDao.updateReportOutputData( aOutputId, aInputStream, aCompressedSize, aUncompressedSize );
    }
    
    public MessagePostProcessor getRerMessagePostProcessor() {
        return rerMessagePostProcessor;
    }

    public void setRerMessagePostProcessor( MessagePostProcessor aRerMessagePostProcessor ) {
        rerMessagePostProcessor = aRerMessagePostProcessor;
    }
    
    @Override
    public String toString() {
        return "ReportService{" +
            "}";
    }

}
