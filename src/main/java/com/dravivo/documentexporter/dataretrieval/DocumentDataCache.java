/*
 * Resolves the objects that a document template's data views, grids, dynamic images and dynamic
 * labels display during an export. It first uses the caller's input lists keyed by widget name,
 * then a configured microflow, then retrieval along an association path from a context object
 * given by id. The objectsById map is seeded with all input objects and grows with every single-id
 * and path retrieval, so later lookups in the same export reuse objects instead of querying again.
 * Path walks collect identifiers first and fetch the uncached ones in one batch; sorted or
 * reversed multi-step grid paths use an XPath query anchored on the context object's id.
 * getDataviewObject, getGridObjects and getObject wrap CoreException in DravivoRuntimeException,
 * while the other public methods let it propagate.
 */
package com.dravivo.documentexporter.dataretrieval;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.dravivo.core.CoreException;
import com.dravivo.core.component.ICore;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.core.objectmanagement.member.DravivoObjectReference;
import com.dravivo.core.objectmanagement.member.DravivoObjectReferenceSet;
import com.dravivo.documentexporter.model.documenttemplates.ModelDataGrid;
import com.dravivo.documentexporter.model.documenttemplates.ModelDataView;
import com.dravivo.documentexporter.model.documenttemplates.ModelDynamicImageViewer;
import com.dravivo.documentexporter.model.documenttemplates.ModelDynamicLabel;
import com.dravivo.documentexporter.model.documenttemplates.ModelGridSortBar;
import com.dravivo.documentexporter.model.documenttemplates.ModelGridSortItem;
import com.dravivo.documentexporter.model.documenttemplates.ModelTemplateGrid;
import com.dravivo.documentexporter.model.documenttemplates.ModelWidget;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.IDravivoObjectMember;
import com.dravivo.util.paths.AttributePath;
import com.dravivo.util.paths.MetaObjectPath;
import com.dravivo.util.paths.MetaObjectPathStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DocumentDataCache {

	private final ICore core;
	/**
	 * Widget name mapped to its objects; a key that is present overrides microflow and path
	 * retrieval even when its list is null or empty.
	 */
	private final Map<String, List<IDravivoObject>> inputParameters;
	private final IContext context;
	/**
	 * Identifier-to-object cache, seeded in the constructor and extended by getObject and
	 * getReferredObjects.
	 */
	private final Map<IDravivoIdentifier, IDravivoObject> objectsById;

	public DocumentDataCache(LocalComponent component, IContext context, Map<String, List<IDravivoObject>> parameters) {
		this.core = component.core();
		this.context = context;
		inputParameters = parameters;

		this.objectsById = new HashMap<IDravivoIdentifier, IDravivoObject>();

		// Objects that appear in several input lists collapse to one cache entry per id.
		for (List<IDravivoObject> objects : parameters.values()) {
			for (IDravivoObject obj : objects) {
				objectsById.put(obj.getId(), obj);
			}
		}
	}

	/**
	 * Obtain the dataview object for the specified dataview. This will be the input object if the input parameters specify it, or else the object obtained by running a microflow, or else the result of a reference path on the context object.
	 * 
	 * @param contextObjectId The starting point of the reference
	 * @param template The description of the dataview.
	 * @return The object associated with the specified context object and template.
	 */
	@SuppressWarnings("unchecked")
	public IDravivoObject getDataviewObject(Long contextObjectId, ModelDataView template) {
	
		// An input entry wins even without a context object; a null or empty list yields null, and
		// more than one object is rejected.
		if (inputParameters.containsKey(template.getName())) {
			List<IDravivoObject> objects = inputParameters.get(template.getName());
			if (objects == null || objects.size() == 0)
				return null;
			if (objects.size() > 1)
				throw new DravivoRuntimeException("Expected one object for dataview " + template.getName());
			return objects.get(0);
		}
		
		IDravivoObject contextObject = this.getContextObject(contextObjectId);
		if (contextObject == null)
			return null;
	
		try {
			IDravivoObject dataViewObject = null;
	
			String microflow = template.getMicroflow();
			// A non-empty microflow is executed with the context object as its argument, and its
			// result must be a single object.
			if (!microflow.isEmpty())
				dataViewObject = (IDravivoObject) core.execute(context, microflow, contextObject);
			else {
				MetaObjectPath entityPath = new MetaObjectPath(template.getEntityPath());
				// Along a reference path exactly one result is used, none leaves the result null,
				// and several are rejected.
				if (entityPath.isReferencePath()) {
					List<IDravivoObject> dataViewObjects = core.retrieveByPath(context, contextObject, entityPath.getAssociationPath());
					if (dataViewObjects.size() == 1)
						dataViewObject = dataViewObjects.get(0);
					else if (dataViewObjects.size() > 1)
						throw new DravivoRuntimeException("Expected 1 object but retrieved " + dataViewObjects.size() + " while retrieving data for nested dataview " + template.getName());
				} else
					throw new DravivoRuntimeException("No datasource found for retrieving data for nested dataview " + template.getName());
			}
	
			return dataViewObject;
		} catch (CoreException e) {
			throw new DravivoRuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public List<IDravivoObject> getGridObjects(Long contextObjectId, ModelWidget grid) {

		// Input lists are returned as given, and a null list becomes a new empty list.
		if (inputParameters.containsKey(grid.getName())) {
			List<IDravivoObject> result = inputParameters.get(grid.getName());
			return result != null ? result : new ArrayList<IDravivoObject>();
		}

		IDravivoObject contextObject = this.getContextObject(contextObjectId);
		if (contextObject == null)
			return new ArrayList<IDravivoObject>();
		
		String microflow = "";
		MetaObjectPath entityPath = null;
		ModelGridSortBar sortBar = null;
		
		// Only data grids and template grids carry a microflow, entity path and sort bar, so any
		// other widget is rejected.
		if (grid instanceof ModelDataGrid) {
			ModelDataGrid dg = (ModelDataGrid)grid;
			microflow = dg.getMicroflow();
			entityPath = new MetaObjectPath(dg.getEntityPath());
			sortBar = dg.getDbSortBar();
		} else if (grid instanceof ModelTemplateGrid) {
			ModelTemplateGrid dg = (ModelTemplateGrid)grid;
			microflow = dg.getMicroflow();
			entityPath = new MetaObjectPath(dg.getEntityPath());
			sortBar = dg.getDbSortBar();
		} else {
			throw new IllegalArgumentException("grid is not a data grid or template grid");
		}

		try {
			List<IDravivoObject> gridObjects;

			// The microflow result is cast to a list, so the microflow must return a list of
			// objects.
			if (!microflow.isEmpty())
				gridObjects = (List<IDravivoObject>) core.execute(context, microflow, contextObject);
			else {
				if (entityPath.isReferencePath()) {
					// Any sort item forces the XPath route, whatever the direction of the path.
					if (sortBar.getSortItems().size() > 0) {
						// sorting instructions are present, so the objects are
						// retrieved with a sorted XPath query
						LinkedHashMap<String, String> sortItems = new LinkedHashMap<String, String>();
						for (ModelGridSortItem item : sortBar.getSortItems()) {
							AttributePath attributePath = new AttributePath(item.getAttributePath());

							sortItems.put(attributePath.getSortOrderPath(), item.getSortOrder().toString());
						}
						gridObjects = getObjectsUsingXPath(entityPath, sortItems, contextObject);
					} else if (!isReversedPath(contextObject, entityPath)) {
						gridObjects = getReferredObjects(contextObject, entityPath);
					} else if (entityPath.getSteps().size() == 1) {
						gridObjects = core.retrieveByPath(context, contextObject, entityPath.getAssociationPath());
					} else if (contextObject.getMetaObject().isPersistable() && !hasNPEsOnPath(entityPath)) {
						gridObjects = getObjectsUsingXPath(entityPath, new LinkedHashMap<String, String>(), contextObject);
					} else {
						throw new DravivoRuntimeException("Can not obtain objects for grid " + grid.getName() + " because the template defines a reversed n-deep path with nonpersistent objects");
					}
	
				} else {
					throw new DravivoRuntimeException("no datasource found for retrieving data for nested datagrid " + grid.getName());
				}
			}
			return gridObjects;
		} catch (CoreException ce) {
			throw new DravivoRuntimeException(ce);
		}
	}	
	
	/**
	 * The path counts as reversed when looking up the first step's association as a parent
	 * association on the context object's entity returns null.
	 */
	private boolean isReversedPath(IDravivoObject contextObject, MetaObjectPath entityPath) {
		return (contextObject.getMetaObject().getMetaAssociationParent(entityPath.getSteps().get(0).getAssociationName()) == null);
	}

	/**
	 * True as soon as any step's entity is not persistable.
	 */
	private boolean hasNPEsOnPath(MetaObjectPath entityPath) {
		for (MetaObjectPathStep step : entityPath.getSteps()) {
			if (!core.getMetaObject(step.getMetaObjectName()).isPersistable())
				return true;
		}
		return false;
	}

	/**
	 * Dynamic images follow their entity path, while dynamic labels use the object part of their
	 * attribute path; a null context id yields null for both.
	 */
	public IDravivoObject getDynamicImageObject(Long contextObjectId, ModelDynamicImageViewer dynamicImageViewer) throws CoreException
	{
		IDravivoObject contextObject = getContextObject(contextObjectId);
		if (contextObject == null)
			return null;

		return getObjectByPath(contextObject, dynamicImageViewer.getEntityPath(), false);
	} 
	
	public IDravivoObject getDynamicLabelObject(Long contextObjectId, ModelDynamicLabel dynamicLabel) throws CoreException
	{
		IDravivoObject contextObject = getContextObject(contextObjectId);
		if (contextObject == null)
			return null;
	
		return getObjectByPath(contextObject, dynamicLabel.getAttributePath(), true);
	} 

	/**
	 * Turns the numeric id into an identifier and resolves it through the cache, retrieving the
	 * object on a miss.
	 */
	public IDravivoObject getContextObject(Long contextObjectId) {

		if (contextObjectId == null)
			return null;

		IDravivoIdentifier contextObjectIdentifier = core.createDravivoIdentifier(contextObjectId);

		return this.getObject(contextObjectIdentifier);
	}

	/**
	 * Along single references, returns one member of the last object, so a path such as order to
	 * customer to Name yields the customer's Name member. A reference-set step adds the attribute
	 * member of every referred object and clears singleObject; lastObject stays where it was, so a
	 * later single-reference step reads from that earlier object.
	 */
	public List<IDravivoObjectMember<?>> getDataGridColumnMembers(IDravivoObject contextObject, AttributePath attrPath) throws CoreException
	{
		List<MetaObjectPathStep> steps = attrPath.getMetaObjectPath().getSteps();

		IDravivoObject lastObject = contextObject;
		List<IDravivoObjectMember<?>> datagridColMembers = new ArrayList<IDravivoObjectMember<?>>();
		
		boolean singleObject = true;
		
		for (MetaObjectPathStep step : steps) {
			String associationName = step.getAssociationName();
			IDravivoObjectMember<?> m = lastObject.getMember(context, associationName);
			if (m instanceof DravivoObjectReference) 
			{
				IDravivoIdentifier refId = (IDravivoIdentifier) lastObject.getValue(context, associationName);
				// An empty reference stops the walk with lastObject null, so only the members
				// collected so far are returned.
				if (refId == null) { 
					lastObject = null;
					break;
				}
				lastObject = getObject(refId);
				singleObject = true;
			} 
			else if (m instanceof DravivoObjectReferenceSet) 
			{
				singleObject = false;
				
				@SuppressWarnings("unchecked")
				List<IDravivoIdentifier> refidList = (List<IDravivoIdentifier>) lastObject.getValue(context, associationName);
				if(refidList != null)
				{
					// get referred objects from cache and use them as-is in the result.
					List<IDravivoObject> referredObjects = Lists.newArrayList();
				    // Ids already in the cache are served from it and removed from the id list, so
				    // the following retrieveIdList fetches only the rest.
				    Iterator<IDravivoIdentifier> ids = refidList.iterator();				    
				    while (ids.hasNext())
				    {
				    	IDravivoIdentifier id = ids.next();
	                    if(objectsById.containsKey(id))
	                    {
	                        referredObjects.add(objectsById.get(id));
	                        ids.remove();
	                    }
				    }
	                
	    			referredObjects.addAll(core.retrieveIdList(context, refidList));
					for (IDravivoObject o : referredObjects)
					{
						IDravivoObjectMember<?> subM = o.getMember(context, attrPath.getAttributeName());
						datagridColMembers.add(subM);
					}

				}
			}
		}
		
		// The final member is added only when the walk ended on a single reference, or when the
		// path has no steps.
		if(singleObject && lastObject != null)
			datagridColMembers.add(lastObject.getMember(context, attrPath.getAttributeName()));
		
		return datagridColMembers;		
	}
	
	/**
	 * An attribute path is reduced to its object path; a path with no reference steps means the
	 * context object itself holds the data, and otherwise one result is expected, none giving
	 * null.
	 */
	private IDravivoObject getObjectByPath(IDravivoObject contextObject, String path, boolean isAttributePath) throws CoreException {

		MetaObjectPath p;
		if (isAttributePath)
			p = new AttributePath(path).getMetaObjectPath();
		else
			p = new MetaObjectPath(path);

		if (!p.isReferencePath())
			return contextObject;

		List<IDravivoObject> associatedObjects = getReferredObjects(contextObject, p);
		if (associatedObjects.size() > 1)
			throw new DravivoRuntimeException("Expected 1 object but retrieved " + associatedObjects.size() + " while retrieving associated data for object " + contextObject + " on path " + p);
		return associatedObjects.size() > 0 ? associatedObjects.get(0) : null;
	}

	@SuppressWarnings("unchecked")
	private List<IDravivoObject> getReferredObjects(IDravivoObject contextObject, MetaObjectPath p) throws CoreException {

		// createdObjects holds the intermediate objects of this walk only, while objectsById
		// persists across calls.
		Map<IDravivoIdentifier, IDravivoObject> createdObjects = Maps.newHashMap();  // Cache for objects retrieved along the path
	
		// Collect all ids and retrieve them using a single retrieveIdList call!
		Set<IDravivoIdentifier> ids = collectReferenceIds(contextObject, p, createdObjects);
		
        // use referred objects that are already cached instead of retrieving them again
        List<IDravivoObject> referredObjects = Lists.newArrayList();
        // Ids found among this walk's objects or in objectsById are served from there and removed
        // from the set, leaving only unknown ids.
        Iterator<IDravivoIdentifier> idsIterator = ids.iterator();
        while (idsIterator.hasNext())
        {
            IDravivoIdentifier id = idsIterator.next();
            if(createdObjects.containsKey(id))
            {
                referredObjects.add(createdObjects.get(id));
                idsIterator.remove();
            }
            else if(objectsById.containsKey(id))
            {
                referredObjects.add(getObject(id));
                idsIterator.remove();
            }
        }

        // The remaining ids are fetched in one call and added to the cache, after the
        // already-known objects, so the result order does not follow path order.
        List<IDravivoObject> retrievedObjects = core.retrieveIdList(context, Lists.newArrayList(ids));

        for (IDravivoObject object : retrievedObjects)
        { 
        	// cache the retrieved object from the path
			objectsById.put(object.getId(), object);
        	
            referredObjects.add(object);
        }
        return referredObjects;
	}

	/**
	 * Follows each step from the context object: intermediate steps move to the referred object,
	 * and the final step's identifier or list of identifiers is collected. Because ids are only
	 * collected at the final step, an early stop returns an empty set. The walk stops when a
	 * member is unreadable, its value is null or of the wrong type, or an object is missing.
	 */
	private Set<IDravivoIdentifier> collectReferenceIds(IDravivoObject contextObject, MetaObjectPath p, Map<IDravivoIdentifier, IDravivoObject> createdObjects)
	{
		Set<IDravivoIdentifier> result = Sets.newHashSet();
        
		IDravivoObject lastObject = contextObject;

		for (Iterator<MetaObjectPathStep> steps = p.getSteps().iterator();steps.hasNext();)
		{
			MetaObjectPathStep step = steps.next();
			String associationName = step.getAssociationName();
			IDravivoObjectMember<?> member = lastObject.getMember(context, associationName);
			
			if(!member.hasReadAccess(context))
				break;

			Object referenceValue = member.getValue(context);
			
			if(referenceValue == null || !hasValidReferenceValueType(step, referenceValue))
				break;

			if (!steps.hasNext())
			{
				if (referenceValue instanceof IDravivoIdentifier)
					result.add((IDravivoIdentifier) referenceValue);
				else if (referenceValue instanceof List)
					for(Object o : (List<?>)referenceValue)
						result.add((IDravivoIdentifier) o);
			}
			else if (createdObjects.containsKey(referenceValue))
				lastObject = createdObjects.get(referenceValue);
			else
			{
				lastObject = getObject((IDravivoIdentifier) referenceValue);
				if(lastObject == null)
					break;
				
				// cache the retrieved object from the path
				createdObjects.put(lastObject.getId(), lastObject);
			}
		}
		return result;
	}
	
	/**
	 * List values pass unchecked; an identifier passes only when core.isSubClassOf accepts the
	 * step's entity name together with the identifier's object type.
	 */
	private boolean hasValidReferenceValueType(MetaObjectPathStep step, Object referenceValue)
	{
		if(!(referenceValue instanceof IDravivoIdentifier))
			return true;
		
		String objectType = ((IDravivoIdentifier) referenceValue).getObjectType();
		String stepName = step.getMetaObjectName();
		return core.isSubClassOf(stepName, objectType);
	}


	@SuppressWarnings("unchecked")
	private List<IDravivoObject> getObjectsUsingXPath(MetaObjectPath p, LinkedHashMap<String,String> sortItems, IDravivoObject contextObject) throws CoreException {

		String sourceObjectType = p.getStartMetaObjectName();
		String pathString = p.getStepsPath();

		// With start entity "M.Order", context id 42 and steps path S, the query is
		// //M.Order[id='42']/S.
		String xPath = String.format("//%s[%s='%s']/%s", sourceObjectType, "id", contextObject.getId().toLong(), pathString);

		// The LinkedHashMap keeps the sort items in the sort bar's order.
		return (List<IDravivoObject>) core.retrieveXPathQuery(context, xPath, -1, -1, sortItems, 0);
	}
	
	/**
	 * On a miss the retrieved object is cached even when it is null, so a later lookup of that id
	 * returns null without querying again.
	 */
	private IDravivoObject getObject(IDravivoIdentifier objectIdentifier)
	{
		if(!objectsById.containsKey(objectIdentifier))
		{
			try
			{
			IDravivoObject object = core.retrieveId(context, objectIdentifier);
			objectsById.put(objectIdentifier, object);
			}
			catch (CoreException e) {
				throw new DravivoRuntimeException(e);
			}
		}
		
		return objectsById.get(objectIdentifier);
	}

}
