package com.dravivo.documentexporter.focomponents;

import com.dravivo.core.CoreException;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.documentexporter.documents.FOBasedDocument;
import com.dravivo.documentexporter.model.documenttemplates.ModelTemplateGrid;
import com.dravivo.documentexporter.model.documenttemplates.ModelWidget;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A TemplateGrid allows the generation of a table from a Mx Grid.
 */
public class TemplateGrid extends WidgetRepresentator {
    final private ModelTemplateGrid grid;
    final private List<IDravivoObject> objects;

    /**
     * Renders the grid's objects in the document
     *
     * @param widget          the template grid widget
     * @param contextObjectId the id of the context object the grid objects are retrieved for
     */
    public TemplateGrid(LocalComponent component, FOBasedDocument fOBasedDocument, ModelWidget widget,
                        Long contextObjectId) {
        super(component, fOBasedDocument);
        this.grid = (ModelTemplateGrid) widget;
        // Grid objects are fetched once at construction, and generateFO renders that list.
        this.objects = getDocumentTemplateRepresentator().getDocumentDataCache().getGridObjects(contextObjectId, widget);
    }

    //N.B. we do not support grid actions
    //N.B. no check on width etc
    /**
     * Takes a Dravivo grid resulting in an incomplete (with regard to styling) FO Table element
     *
     * @return block element containing the table
     * @throws CoreException
     */
    @Override
    public Element generateFO() throws CoreException {
        final Element block = xmlDocument.createElement("fo:block");

        addCSSStyleToFOElement(block, rewriteCSSAttribute(grid.getStyle().getStyleAsString(), grid.getName()), grid.getName());

        // With no objects, only the styled block is returned, without a table.
        if (this.objects.size() > 0) {

            int currentRow = 0;

            //Get odd and even row from document builder
            final ModelWidget oddRow = this.grid.getOddRowsDropZone().getWidget();
            final ModelWidget evenRow;
            if (this.grid.getEvenRowsDropZone() == null) {
                evenRow = null;
            } else {
                evenRow = this.grid.getEvenRowsDropZone().getWidget();
            }

            // Returns the styled empty block when there is no odd-row template, or when striping
            // is on but no even-row template exists.
            if (oddRow == null || (evenRow == null && grid.getEnableStriping())) {
                return block;
            }

            //Compute column weights
            final int nrOfColumns = getNumberOfColumns();
            // Integer division, so 3 columns give 33% each (99% in total). getNumberOfColumns must
            // be positive, because zero makes this division throw ArithmeticException.
            final Integer weight = 100 / nrOfColumns;
            final List<Integer> weights = new ArrayList<>();
            for (int i = 0; i < nrOfColumns; i++) {
                weights.add(weight);
            }

            final Element table = Table.setupTable(this.xmlDocument, weights);

            table.setAttribute("border-collapse", "separate");
            table.setAttribute("border-spacing", grid.getCellSpacing() + "pt");

            final Element tableBody = xmlDocument.createElement("fo:table-body");

            Element row = xmlDocument.createElement("fo:table-row");
            tableBody.appendChild(row);

            for (int index = 0; index < objects.size(); index++) {

                // A new row starts every getNumberOfColumns objects, e.g. 7 objects in 3 columns
                // give rows of 3, 3 and 1 cells.
                if (index % getNumberOfColumns() == 0 && index != 0) {
                    currentRow++;
                    //Each getNumberOfColumns create a table row
                    row = xmlDocument.createElement("fo:table-row");
                    tableBody.appendChild(row);
                }

                //Create cell for each column
                final Element cell = xmlDocument.createElement("fo:table-cell");
                cell.setAttribute("padding", grid.getCellPadding() + "pt");
                //Create a block, to keep widgets vertically separated
                final Element foBlock = this.xmlDocument.createElement("fo:block");
                setBlockProperties(foBlock);
                cell.appendChild(foBlock);
                row.appendChild(cell);

                // currentRow counts from 0. With striping, the second and fourth rows and so on
                // use the even-row template, and the others use the odd one.
                if (this.grid.getEnableStriping() && currentRow % 2 != 0) {
                    //Render the widget for the object
                    final Element widget = getDocumentTemplateRepresentator().render(evenRow, this.objects.get(index).getId().toLong());
                    if (widget != null) {
                        foBlock.appendChild(widget);
                    }
                } else {
                    final Element widget = getDocumentTemplateRepresentator().render(oddRow, this.objects.get(index).getId().toLong());
                    if (widget != null) {
                        foBlock.appendChild(widget);
                    }
                }
            }
            table.appendChild(tableBody);
            block.appendChild(table);
        }
        return block;
    }


    public int getNumberOfColumns() {
        return this.grid.getNumberOfColumns();
    }

}
