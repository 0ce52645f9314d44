package com.dravivo.documentexporter.model.documenttemplates;

/**
 * A page break.
 */
public class ModelPageBreak extends ModelWidget
{
}
