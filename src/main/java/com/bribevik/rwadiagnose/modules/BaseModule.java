/*
 * Abstract base for modules that adds nothing beyond the IModule contract.
 */
package com.bribevik.rwadiagnose.modules;

public abstract class BaseModule implements IModule
{
    public BaseModule()
    {
        super();
    }

}
