package uk.co.valnotec.core_lib;

/**
 * Update this object. Needs to know what one second is
 * (so you can move things sensibly).
 */
public interface IUpdateable {

    /**
     * Scale movement by timeStep so speed does not depend on how often update runs.
     */
    public void update(float timeStep);

}
