package com.dravivo.documentexporter.model.documenttemplates;

/**
 * A line break.
 */
public class ModelLineBreak extends ModelWidget
{
}
