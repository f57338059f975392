/*
 * Bundles the UHF, LF, far-infrared and fingerprint handles for one SystemCtlMsm8625, and gives
 * each this object as owner so it can reach ctl and the other handles.
 */
package com.ralvivan;

class AvsClosure extends DeviceController.IotHandle {

    /**
     * Package-visible because LfHandleImpl switches UHF power through it.
     */
    final UhfHandle uhfHandle = new UhfHandleImpl(this);
    private final LfHandle lfHandle = new LfHandleImpl(this);
    private final FarIrHandle farIrHandle = new FarIrHandleImpl(this);
    private final FingerPrintHandle fingerPrintHandle = new FingerPrintHandleImpl(this);
    final SystemCtlMsm8625 ctl;

    AvsClosure(SystemCtlMsm8625 ctl) {
        this.ctl = ctl;
    }

    @Override
    public UhfHandle getUhfHandle() {
        return uhfHandle;
    }

    @Override
    public LfHandle getLfHandle() {

        return lfHandle;
    }

    @Override
    public FarIrHandle getFarIrHandle() {
        // Only these four model types get the far-infrared handle. Any other type throws
        // IllegalStateException.
        switch (DeviceController.getInstance().getModelType()) {
            case ST907:
            case ST917:
            case ST917Os51WithSeiralportExpander:
            case ST908:
                return farIrHandle;
            default:
                throw new IllegalStateException();
        }
    }


    @Override
    public FingerPrintHandle getFingerPrintHandle() {
       return fingerPrintHandle;
    }
}
