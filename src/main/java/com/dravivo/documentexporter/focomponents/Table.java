package com.dravivo.documentexporter.focomponents;

import com.dravivo.core.CoreException;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.documentexporter.documents.FOBasedDocument;
import com.dravivo.documentexporter.model.documenttemplates.ModelTable;
import com.dravivo.documentexporter.model.documenttemplates.ModelTableCell;
import com.dravivo.documentexporter.model.documenttemplates.ModelTableRow;
import com.dravivo.documentexporter.model.documenttemplates.ModelWidget;
import com.dravivo.model.enumerations.ModelCondition;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.util.paths.Paths;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Table extends WidgetRepresentator {

    private final ModelTable table;
    private final Long contextObjectId;

    /**
     * Creates the table representation of the given widget for the given context object
     */
    public Table(LocalComponent component, FOBasedDocument fOBasedDocument, ModelWidget widget, Long contextObjectId) {
        super(component, fOBasedDocument);
        this.table = (ModelTable) widget;
        this.contextObjectId = contextObjectId;
    }

    /**
     * Generate a table XML element for a mx table, including the rendered cell contents
     *
     * @return Table element, or null if no row is visible
     */
    @Override
    public Element generateFO() throws CoreException {
        // Starts at the full row count and drops by one per hidden row. At zero the built table is
        // discarded and null is returned.
        int numberOfRows = table.getRows().size();
        Element foTable = setupTable(this.xmlDocument, table.getColumnWeightsAsJavaIntegers());
        // border-spacing only takes effect in the separate border model.
        foTable.setAttribute("border-collapse", "separate");
        foTable.setAttribute("border-spacing", table.getCellSpacing() + "pt");

        addCSSStyleToFOElement(foTable, rewriteCSSAttribute(table.getStyle().getStyleAsString(), table.getName()), table.getName());

        Element foTableBody = this.xmlDocument.createElement("fo:table-body");

        for (ModelTableRow row : table.getRows()) {
            if (isRowVisible(row)) {
                Element foTableRow = this.xmlDocument.createElement("fo:table-row");

                for (int i = 0; i < row.getCells().size(); i++) {
                    boolean stateAfterPageBreak = false;
                    ModelTableCell cell = row.getCells().get(i);
                    //Check whether the current cell is spanned by another cell which goes in this cell's place
                    //This avoids adding empty cells when colspan or rowspan attributes are set.
                    if (!cell.getIsPartOfSpan()) {
                        Element foTableCell = this.xmlDocument.createElement("fo:table-cell");
                        foTableCell.setAttribute("padding", table.getCellPadding() + "pt");

                        //Create a block, to keep widgets vertically separated
                        Element foBlock = this.xmlDocument.createElement("fo:block");
                        setBlockProperties(foBlock);
                        foTableCell.appendChild(foBlock);

                        // Span attributes are written only above 1, since 1 is the FO default.
                        if (cell.getColSpan() > 1) {
                            foTableCell.setAttribute("number-columns-spanned", String.valueOf(cell.getColSpan()));
                        }
                        if (cell.getRowSpan() > 1) {
                            foTableCell.setAttribute("number-rows-spanned", String.valueOf(cell.getRowSpan()));
                        }

                        //Default style for a cell is vertical-align:top, which the cell's own style can overwrite.
                        addCSSStyleToFOElement(foTableCell, rewriteCSSAttribute("vertical-align:top;" + cell.getStyle().getStyleAsString(), table.getName()), table.getName());

                        // The "vertical-align:top;" prefix means rewriteCSSAttribute never gets an
                        // empty string here, so every cell gets at least a display-align.
                        foTableRow.appendChild(foTableCell);
                        // A cell without a widget still gets its padded, empty block.
                        if (cell.getWidget() != null) {
                            getDocumentTemplateRepresentator().checkSpecialCaseForBlankPages(cell.getWidget(), foBlock, stateAfterPageBreak);
                            // Nested widgets render with this table's context object, so all rows
                            // share one context.
                            Element widgetXML = getDocumentTemplateRepresentator().render(cell.getWidget(), this.contextObjectId);

                            if (widgetXML != null) {
                                foBlock.appendChild(widgetXML);
                            }
                        }

                        foTableCell.appendChild(foBlock);
                    }
                }
                foTableBody.appendChild(foTableRow);

            } else {
                numberOfRows--;
            }
        }
        foTable.appendChild(foTableBody);
        // Even when every row is hidden, the table element has already been built. Callers get
        // null instead of a table with an empty body.
        if (numberOfRows > 0) {
            return foTable;
        } else {
            return null;
        }
    }

    /**
     * Rows without a condition attribute are always visible. Otherwise the context object's
     * attribute value, as text, selects the first matching condition. No match, or no context
     * object, leaves the row visible.
     */
    private boolean isRowVisible(ModelTableRow row) {
        boolean isVisible = true;
        String readonlyEditable = row.getConditionSettings().getAttribute();
        if (!"".equals(readonlyEditable)) {
            IDravivoObject contextObject = getDocumentTemplateRepresentator().getDocumentDataCache().getContextObject(this.contextObjectId);

            if (contextObject == null) {
                //The association returned an null object.
                return isVisible;
            } else {
                Object contextVariable = contextObject.getValue(this.context, Paths.getAttributeName(readonlyEditable));
                String attributeValue = null;
                if (contextVariable == null) {
                    // A null value is compared as the literal "(empty)", so a condition for empty
                    // values must use that text.
                    attributeValue = "(empty)";
                } else {
                    // Values are compared through String.valueOf, e.g. a Boolean as "true" or
                    // "false".
                    attributeValue = String.valueOf(contextVariable);
                }
                for (ModelCondition condition : row.getConditionSettings().getNewConditions()) {
                    if (condition.getAttributeValue().equals(attributeValue)) {
                        // if we found the condition then return the editable_value. If not the row stays visible
                        isVisible = condition.getEditableVisible();
                        break;
                    }
                }
            }
        }
        return isVisible;
    }

    /**
     * Setups an empty table.
     *
     * @param document       The xml document the table is created in
     * @param columnWeight   The column weight used to layout columns, weights are seen relative to one another
     * @return A table element
     */
    protected static Element setupTable(final Document document, List<Integer> columnWeight) {
        // Each weight is written as a percentage of the table width, e.g. weights 25 and 75 give
        // columns of 25% and 75%. Fixed layout uses these widths without measuring content.
        Element table = document.createElement("fo:table");
        table.setAttribute("table-layout", "fixed");
        table.setAttribute("width", "100%");

        // One column definition per weight. An empty list gives a table with no column
        // definitions.
        for (Integer column : columnWeight) {
            Element tableColumn = document.createElement("fo:table-column");
            tableColumn.setAttribute("column-width", column + "%");
            table.appendChild(tableColumn);
        }
        return table;
    }
}
