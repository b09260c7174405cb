package com.pelvaro.APIContainment.helper;

/**
 * Maps the platform log calls of a wrapped app onto the layer's logger.
 */
public interface ILogMapper {
}
