package com.ibm.rqm.adapter.library.data;

import com.ibm.rqm.adapter.library.connector.IQMToolAdapter;

import java.util.List;
import java.util.Map;

import org.apache.abdera.model.Element;

/**
 * Base class implementing common functionality for processing instructions from RQM server
 */
public abstract class AbstractProcessor implements AdapterConstants{

	/**
	 * Used by subclasses; it is null unless a subclass sets it.
	 */
	protected IQMToolAdapter toolAdapter = null;
	
	protected Map<String, Object> registrationMap = null;
	
	//Adapter Requester that handles the Rest API communications
	protected NewRequester requester = null;
	
	//Flag indicating whether the processor is busy (being used)
	protected boolean busy = false;

	public AbstractProcessor(NewRequester requester) {
		this.requester = requester;		
	}
	
	/**
	 * Abstract method that is implemented by subclasses to do the actual execution
	 * of tasks for the test execution adapter.  This one is invoked when a task of
	 * TYPE=execution is encountered
	 * @param taskContent entire task element, not including taskHref
	 * @param taskHref the actual URL for the task
	 */
	protected abstract void processExecution(String taskHref, Element taskContent);
	
	/**
	 * Abstract method that is implemented by subclasses to do the actual import
	 * of tasks for the test execution adapter.  This one is invoked when a task of
	 * TYPE=import is encountered.
	 * @param taskContent entire task element, not including taskHref
	 * @param taskHref the actual URL for the task
	 */
	protected abstract void processImport(String taskHref, Element taskContent);

	/**
	 * @param taskContent entire task element, not including taskHref
	 * @param taskHref the actual URL for the task
	 */
	protected void processRecord(String taskHref, Element taskContent){
		// Recording is not supported. The task is reported complete at 100 percent with status
		// code 415. A failure while reporting is logged and not rethrown.
		try{
			//we are currently not handling RECORD operations
			requester.logProgress(taskHref, 100, 415, Messages.getString("AbstractProcessor.1"), null, null);
		}catch(AdapterException ae){
			Logger.Log.error(ae.getMessage(),ae);
		}
	}

	protected abstract void processInstruction(Element instruction);
	
	/**
	 * Check to see if there are available instructions and if so process them.
	 * Each <instruction> element under the root element is passed to processInstruction.
	 * @param rootElement
	 */
    protected void processInstructions(Element rootElement){
    	
    	// A null root means there is nothing to process; it is not an error.
    	if(rootElement == null)
    	{
    		return;
    	}

    	List<Element> instructionElements = requester.getXpath().selectNodes(ADAPTER_INSTRUCTION_TAG, rootElement, requester.getNamespaces());
		
    	for(Element instructionElement : instructionElements)
    	{
    		processInstruction(instructionElement);
    	}		
    }
    
	/**
	 * Check to see if there are available <task> instructions and if so retrieve
	 * and process them.
	 * @param rootElement
	 */
    protected void processTasks(Element rootElement){
    	//grab the task and process it if it is not already taken (or yanked)
    	List<Element> taskInnerElements = requester.getXpath().selectNodes("qmadapter:task", rootElement, requester.getNamespaces());
    	// Only the first task is handled in each call; any others wait for a later poll. The task
    	// is claimed through takeAdapterTask before its content is fetched, so a claim failure
    	// skips the task. Any AdapterException is logged and not rethrown, so polling continues.
    	if(taskInnerElements.size() > 0){
    		try{
    			Element element = taskInnerElements.get(0);

    			String taskUrl = element.getAttributeValue(HREF);
    			requester.takeAdapterTask(taskUrl);
    			Element taskContent = requester.getResponse(taskUrl);
    			processTask(taskUrl, taskContent);
    			if(Logger.Log.isDebugEnabled()){
    				Logger.Log.debug(element.toString());
    			}
    		}catch(AdapterException ae){
    			Logger.Log.error(ae.getMessage(),ae);
    		}
    	}
    }
    
    /**
     * A task with no type element, or with a type it does not recognize, is ignored without
     * notice.
     */
    protected void processTask(String taskUrl, Element taskContent) throws AdapterException {
    	//check the type of task and process
    	Element type = (Element)requester.getXpath().selectSingleNode(TASK_TYPE, taskContent, requester.getNamespaces());
    	if(type != null){
    		String task = type.getText();

    		if(EXECUTE.equals(task)){
    			//check to see if we are in single script execution mode
    			if(!requester.getSingleScriptExecutionMode(taskContent)){
    				requester.createResult(null, taskContent, null);
    				taskContent = requester.getResponse(taskUrl);
    			}
    			processExecution(taskUrl, taskContent);
    		}else if(IMPORT.equals(task)){
    			processImport(taskUrl, taskContent);
    		}else if(RECORD.equals(task)){
				// The cached recorded script is reset even if processRecord throws, so it cannot
				// carry over to the next task.
				try {
					processRecord(taskUrl, taskContent);
				} finally {
					requester.internal_resetCachedRecordedScript();
				}
    		}
    	}
	}

	/**
	 * Checks the atom document to see if there is workavilable expected by a
	 * managed adapter.  This value comes back as a boolean true value.  This
	 * method returns true if the true value is present and false otherwise.
	 * @param rootElement
	 * @return
	 */
    protected boolean isWorkAvailable(Element rootElement){

    	// A null root is treated the same as no work.
    	if(rootElement == null)
    	{
    		return false;
    	}

    	Element element = (Element) requester.getXpath().selectSingleNode(ADAPTER_WORK_AVAILABLE_TAG, rootElement, requester.getNamespaces());
		if(element != null ){
			String workAvailable = element.getText();
			// Only the exact lowercase text "true" counts as work available; "TRUE" or text with
			// surrounding spaces does not.
			if("true".equals(workAvailable))
			{
				return true;
			}
		}
		return false;
    }

    
    /**
     * Plain field with no synchronization; it is the caller's job to guard reads and writes across
     * threads.
     */
    protected void setBusy(boolean busy)
    {
    	this.busy = busy;
    }
    
    public boolean isBusy()
    {
    	return this.busy;
    }
   

}
