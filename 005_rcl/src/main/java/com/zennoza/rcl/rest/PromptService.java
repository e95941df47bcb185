package com.zennoza.rcl.rest;

import com.zennoza.rcl.core.AbstractCommand;
import com.zennoza.rcl.core.CommandResult;
import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.GetPromptValuesCommand;
import com.zennoza.rcl.core.ICommand;
import com.zennoza.rcl.core.MLString;
import com.zennoza.rcl.crn.ColumnReference;
import com.zennoza.rcl.crn.ListReportWrapper;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.value.LocalizedDescription;
import com.zennoza.rcl.value.MessageWrapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.codehaus.enunciate.jaxrs.TypeHint;

/**
 * Allows user to acquire prompts defined in RCL
 * 
 */
@Path("/prompt")
@Produces({"application/xml", "application/json"})
@Consumes({"application/xml", "application/json"})
public class PromptService extends RestServiceBase
{

	/**
	 * Given a custom prompt id, retrieve the prompt object.
	 * 
	 * @param aCustomPromptId - The id of the custom prompt (not the promptclassref id
	 * @return The prompt object or exception indicating a failure
	 */
	@GET
	@Path("/{id}")
	@TypeHint(CustomPrompt.class)
	public Response getCustomResponse(@PathParam(value = "id") final Long aCustomPromptId)
	{

		// The command always reports success. Any exception from the service propagates out of
		// doCrudOperation instead of becoming a 202.
		return CommandFunctor.doCrudOperation(new AbstractCommand()
		{

			@SuppressWarnings("unchecked")
			@Override
			public CommandResult execute()
			{

				return CommandResult.success(contentManagementService.getCustomPrompt(aCustomPromptId));
			}
		});
	}

	/**
	 * Return a list of custom prompts which can be used in reports.
	 * 
	 * @param aRequest - The user's request, used to acquire the user's locale.
	 * @return A list of prompts.
	 */
	@GET
	@Path("/")
	@TypeHint(LocalizedDescription.class)
	public Response getCustomPrompts(@Context HttpServletRequest aRequest)
	{

		// With no injected request, the system default locale is used so that names still resolve
		// in one language.
		final Locale locale = aRequest == null ? RclLocaleCache.getSystemDefaultLocale().getJavaLocale() : aRequest.getLocale();

		/**
		 * Crude way of ensuring that names are displayed in the correct languages.
		 */
		return CommandFunctor.doCrudOperation(new AbstractCommand()
		{

			@SuppressWarnings("unchecked")
			@Override
			public CommandResult execute()
			{

				// One LocalizedDescription per prompt, in the order the service returns them. The
				// prompt's own id is kept so clients can fetch the full prompt.
				Collection<LocalizedDescription> promptNames = CollectionUtils.collect(contentManagementService.getCustomPrompts(),
				                                                                                                      new Transformer()
				                                                                                                      {

					                                                                                                      public Object transform( Object aCustomPrompt )
					                                                                                                      {

						                                                                                                      CustomPrompt prompt = (CustomPrompt) aCustomPrompt;
						                                                                                                      // These three keys are handed to fromMLString
						                                                                                                      // together with the locale, each mapping a field to
						                                                                                                      // its multilingual text.
						                                                                                                      Map<String, MLString> map = new HashMap<String, MLString>();
						                                                                                                      map.put("name", prompt.getMlName());
						                                                                                                      map.put("description", prompt.getMlDescription());
						                                                                                                      map.put("title", prompt.getMlTitle());

						                                                                                                      return LocalizedDescription.fromMLString(prompt.getId(), map, locale);
					                                                                                                      }
				                                                                                                      });
				return CommandResult.success(promptNames);
}
		});
	}

	/**
	 * Given a custom prompt, create it.
	 * 
	 * @param aCustomPrompt - The prompt which will be created
	 * @return The created prompt
	 */
	@POST
	@Path("/")
	@TypeHint(CustomPrompt.class)
	public Response createCustomPrompt(final CustomPrompt aCustomPrompt)
	{

		return CommandFunctor.doCrudOperation(new AbstractCommand()
		{

			@SuppressWarnings("unchecked")
			@Override
			public CommandResult execute()
			{

				// Creation goes through the service's update call, so POST and PUT behave the
				// same. The request object itself is returned, not a reloaded copy.
				contentManagementService.updateCustomPrompt(aCustomPrompt);
				return CommandResult.success(aCustomPrompt);
			}
		});
	}

	/**
	 * Given a custom prompt, update it.
	 * 
	 * @param aCustomPrompt - The prompt which will be updated
	 * @return The updated prompt
	 */
	@PUT
	@Path("/")
	@TypeHint(CustomPrompt.class)
	public Response updateCustomPrompt(CustomPrompt aCustomPrompt)
	{

		// Shares the POST path entirely and has no separate update logic.
		return createCustomPrompt(aCustomPrompt);
	}

	/**
	 * Given a list of custom prompt ids, delete the prompts
	 * 
	 * @param aCustomPromptId - The ids of the custom prompts which will be removed
	 * @return A success message in the case of success, otherwise exception detailing failure.
	 */
	@DELETE
	@Path("/")
	@TypeHint(CustomPrompt.class)
	public Response deleteCustomPrompt(@QueryParam(value = "id") final List<Long> aCustomPromptId)
	{

		return CommandFunctor.doCrudOperation(new AbstractCommand()
		{

			@SuppressWarnings("unchecked")
			@Override
			public CommandResult execute()
			{

				// Repeated "id" query parameters become one array entry each, in request order,
				// and duplicates are passed through unchanged.
				Long[] longs = aCustomPromptId.toArray(new Long[aCustomPromptId.size()]);
				contentManagementService.deleteCustomPrompts(longs);
				return CommandResult.success("Success");
			}
		});
	}

	/**
	 * Given a custom prompt id, we return the prompt values as a string
	 * 
	 * @param aCustomPromptId - The id of the custom prompt which will be queried
	 * @return The message of the wrapper returned by the prompt values command.
	 */
	@GET
	@Path("/val/{id}")
	public String getPromptValues(@PathParam("id") Long aCustomPromptId)
	{

		// This runs the command directly instead of through CommandFunctor, so the status is not
		// mapped. The subject must be a MessageWrapper or the cast throws ClassCastException.
		ICommand command = new GetPromptValuesCommand(contentManagementService, aCustomPromptId);

		CommandResult result = command.execute();

		MessageWrapper wrapper = (MessageWrapper) result.getSubject();

		return wrapper.getMessage();
	}

	/**
	 * 
	 * Given a list of column references, return the prompt specification
	 * 
	 * @param aColumns The list of column references which will be added to the prompt specification
	 * @param aModelPath The model which the column refers to if any (may be null)
	 * @return The prompt specification xml
	 */
	@POST
	@Path("/specification")
	public String getPromptSpecification(Collection<ColumnReference> aColumns, @QueryParam("modelPath") String aModelPath)
	{

		ListReportWrapper wrapper = new ListReportWrapper(aModelPath);
		// Columns are added in the posted collection's iteration order. aModelPath may be null and
		// is passed straight to the wrapper.
		for (ColumnReference ref : aColumns)
		{
			wrapper.addColumn(ref);
		}
		return wrapper.getReportSpecXml();
	}
}
