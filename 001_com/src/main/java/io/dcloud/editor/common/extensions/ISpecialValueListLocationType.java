package io.dcloud.editor.common.extensions;

/**
 * A special list handler that needs to know where the value it completes is written.
 */
public interface ISpecialValueListLocationType {
	void setLocationType(SpecialValueLocationType specialValueLocationType);
}
