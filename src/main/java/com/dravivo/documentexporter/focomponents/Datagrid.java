/*
 * Builds the XSL-FO table for a data grid widget: a styled outer block holding a table with a
 * header row of translated column captions and one row per grid object. The constructor fetches
 * the objects from the document's data cache using the context object id. Each data cell resolves
 * its column's attribute path on the row object, either directly or through the cache for a
 * referenced path. The members found are rendered as enum images or as formatted text joined by
 * semicolons, and striping picks the even or odd rows cell style.
 */
package com.dravivo.documentexporter.focomponents;

import com.dravivo.core.CoreException;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.core.objectmanagement.member.DravivoEnum;
import com.dravivo.documentexporter.documents.FOBasedDocument;
import com.dravivo.documentexporter.model.documenttemplates.ModelDataGrid;
import com.dravivo.documentexporter.model.documenttemplates.ModelDataGridCell;
import com.dravivo.documentexporter.model.documenttemplates.ModelDataGridColumn;
import com.dravivo.documentexporter.model.documenttemplates.ModelWidget;
import com.dravivo.model.forms.ModelEnumFormat;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.IDravivoObjectMember;
import com.dravivo.util.paths.AttributePath;
import com.dravivo.util.paths.MetaObjectPath;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Datagrid represents a DataGrid Widget.
 * 
 */
public class Datagrid extends WidgetRepresentator
{
	private final List<IDravivoObject> objects;
	private final ModelDataGrid datagrid;

	public Datagrid(LocalComponent component, FOBasedDocument document, ModelWidget widget, Long contextObjectId)
	{
		super(component, document);
		this.datagrid = (ModelDataGrid) widget;
		// Fetched once at construction, so generateFO renders the list as it was then; the cast
		// above throws if the widget is not a data grid.
		this.objects = this.getDocumentTemplateRepresentator().getDocumentDataCache().getGridObjects(contextObjectId, widget);
	}

	@Override
	public Element generateFO() throws CoreException
	{
		List<ModelDataGridColumn> columns = this.datagrid.getColumns();

		Element block = xmlDocument.createElement("fo:block");
		addCSSStyleToFOElement(block, rewriteCSSAttribute(this.datagrid.getStyle().getStyleAsString(), this.datagrid.getName()), this.datagrid.getName());

		// Table with a width division for the columns
		Element table = Table.setupTable(xmlDocument, this.datagrid.getWeightsAsJavaIntegers());
		
		// Table body
		Element tableBody = xmlDocument.createElement("fo:table-body");
		
		// border-spacing only applies in the separate border model, so collapsing is switched off;
		// a cell spacing of 2 gives "2pt".
		table.setAttribute("border-collapse", "separate");
		table.setAttribute("border-spacing", this.datagrid.getCellSpacing() + "pt");

		// The header row is emitted even when there are no objects.
		Element tableRow = xmlDocument.createElement("fo:table-row");
		for (ModelDataGridColumn col : columns)
		{
			Element tableCell = xmlDocument.createElement("fo:table-cell");
			tableCell.setAttribute("vertical-align", "top");
			tableCell.setAttribute("padding", this.datagrid.getCellPadding() + "pt");
			addCSSStyleToFOElement(tableCell, rewriteCSSAttribute(col.getHeaderStyle().getStyleAsString(), this.datagrid.getName()), this.datagrid.getName());
			
			Element cellBlock = xmlDocument.createElement("fo:block");
			setBlockProperties(cellBlock);
			cellBlock.setTextContent(getDocumentTemplateRepresentator().getLanguageDependentContent(col.getCaption()));
			tableCell.appendChild(cellBlock);
			
			tableRow.appendChild(tableCell);
		}
		tableBody.appendChild(tableRow);

		int i = 0;
		for (IDravivoObject obj : objects)
		{
			tableRow = xmlDocument.createElement("fo:table-row");
			for (ModelDataGridColumn col : columns)
			{
				ModelDataGridCell cell;
				// Rows are counted from zero, so odd i is the second, fourth and so on displayed
				// row: with three objects, i = 0, 1, 2 give the odd, even, odd cell styles;
				// without striping every row uses the odd rows cell.
				if (this.datagrid.getEnableStriping() && i % 2 != 0 && i != 0)
				{
					cell = col.getEvenRowsCell();
				}
				else
				{
					cell = col.getOddRowsCell();
				}
				Element tableCell = xmlDocument.createElement("fo:table-cell");
				tableCell.setAttribute("padding", this.datagrid.getCellPadding() + "pt");
				addCSSStyleToFOElement(tableCell, rewriteCSSAttribute(cell.getStyle().getStyleAsString(), this.datagrid.getName()), this.datagrid.getName());
				Element cellBlock = xmlDocument.createElement("fo:block");
				setBlockProperties(cellBlock);
				cellBlock.setAttribute("vertical-align", "top");
				setCellContent(cellBlock, obj, col);
				tableCell.appendChild(cellBlock);
				tableRow.appendChild(tableCell);
			}
			tableBody.appendChild(tableRow);
			i++;
		}
		table.appendChild(tableBody);
		block.appendChild(table);
		return block;
	}

	private void setCellContent(Element cellBlock, IDravivoObject obj, ModelDataGridColumn col) throws CoreException
    {
        final AttributePath path = new AttributePath(col.getAttributePath());
        final MetaObjectPath metaObjectPath = path.getMetaObjectPath();
        final List<?> steps = metaObjectPath.getSteps();
        
        final String sourceEntity;
        final List<IDravivoObjectMember<?>> members = new ArrayList<IDravivoObjectMember<?>>();
        
        // A path with no reference steps names an attribute on the row object itself; otherwise
        // the cache follows the steps and may yield several members, whose entity is the one at
        // the path's end.
        if (steps.size() == 0)
        {
            sourceEntity = obj.getType();
            members.add(obj.getMember(context, path.getAttributeName()));
        }
        else
        {
            sourceEntity = metaObjectPath.getEndMetaObjectName();
            members.addAll(getDocumentTemplateRepresentator().getDocumentDataCache().getDataGridColumnMembers(obj, path));
        }
        
        processMembers(members, cellBlock, sourceEntity, col);
    }
	
	private void processMembers(List<IDravivoObjectMember<?>> members, Element cellBlock, String sourceEntity, ModelDataGridColumn col)
	{
		// Only the first member is checked for being an enum; when it is and the column asks for
		// images, each member becomes an image, and members without one are left out.
		if (members.size() > 0 && members.get(0) instanceof DravivoEnum && (col.getFormattingInfo().getEnumFormat() == ModelEnumFormat.IMAGE))
		{
			for(IDravivoObjectMember<?> member : members)
			{
				Element imageEl = getEnumImage(member, sourceEntity);
				if (imageEl != null)
				{
					cellBlock.appendChild(imageEl);
				}
			}
		}
		else
		{
			final StringBuilder sb = new StringBuilder();
			// One member yields its text alone, several are joined with "; ", and none leaves the
			// text empty.
			if(members.size() == 1)
			{
				sb.append(getFormattedTextContent(members.get(0), col.getFormattingInfo()));
			}
			else
			{
				for(IDravivoObjectMember<?> member : members)
				{
					sb.append(getFormattedTextContent(member, col.getFormattingInfo())).append("; ");
				}
				
				if(sb.length() > 0)
				{
					// Removes the trailing separator: "A; B; " becomes "A; B" by deleting the last
					// semicolon and the space after it.
					int indexOf = sb.lastIndexOf(";");
					sb.delete(indexOf, indexOf + 2);
				}
			}
			
			cellBlock.setTextContent(sb.toString());
		}
	}
}
