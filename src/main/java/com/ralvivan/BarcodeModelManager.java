/*
 * Chooses a single BarcodeModelType for the process and keeps the BarcodeDevice it supplies. The
 * first getInstance call decides the type, either from a caller-specified scanner model or, when
 * that is null, from the model reported by DeviceController's barcode session; later calls return
 * the same instance.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StBarcodeScanner;

public final class BarcodeModelManager {

	private static final String TAG = "BarcodeModelAbstract";
	private static BarcodeModelManager instance;

	/**
	 * 获取条码模组管理对象.
	 * 
	 * @param specifyModel
	 *            指定需要的条码模块，否则认为出厂设置会自动自判断
	 */
	public static final synchronized BarcodeModelManager getInstance(
			StBarcodeScanner.BarcodeScannerModel specifyModel) {
		// Once an instance exists, the argument is ignored, even if it names a different model.
		if (instance != null)
			return instance;

		// Only two specified models are accepted: BarcodeScannerModelK maps to Zebra4710 and
		// BarcodeScannerModelUnknown to CompatibleTrigPin. Any other value throws
		// IllegalArgumentException.
		if (specifyModel != null) {
			switch (specifyModel) {
			case BarcodeScannerModelK:
				instance = new BarcodeModelManager(BarcodeModelType.Zebra4710);

				break;
			case BarcodeScannerModelUnknown:
				instance = new BarcodeModelManager(BarcodeModelType.CompatibleTrigPin);

				break;

			default:
				throw new IllegalArgumentException();
			}
		} else {
			// Maps the detected model to a type. An unmapped model throws IllegalStateException
			// and leaves instance null, so a later call tries again.
			switch (DeviceController.getInstance().getBarcodeScannerHandle()
					.getSession().getModel()) {
			case HoneywellN3680:
				instance = new BarcodeModelManager(
						BarcodeModelType.HoneywellN3680);
				break;
			case MotorolaSE655:
				instance = new BarcodeModelManager(
						BarcodeModelType.MotorolaSE655);

				break;
			case ZebraSE4710:
				instance = new BarcodeModelManager(BarcodeModelType.Zebra4710);

				break;
			case TriggedByPin:
				instance = new BarcodeModelManager(BarcodeModelType.CompatibleTrigPin);
				break;
			case HoneywellN4313:
				instance = new BarcodeModelManager(
						BarcodeModelType.HoneywellN4313);
				break;
			case MotorolaSE955:
				instance = new BarcodeModelManager(
						BarcodeModelType.MotorolaSE955);
				break;
			case NewLandEm3070:
				instance = new BarcodeModelManager(
						BarcodeModelType.NewLandEm3070);
				break;
			case NewLandEm3096:
				instance = new BarcodeModelManager(
						BarcodeModelType.NewLandEm3096);
				break;
			case MindeouE966:
				instance = new BarcodeModelManager(BarcodeModelType.MindeoUe966);
				break;
			case ZebraEm1350:
				instance = new BarcodeModelManager(BarcodeModelType.ZebraEm1350);
				break;
			case St908NoSelected:
				instance = new BarcodeModelManager(BarcodeModelType.St908NoSelected);
				break;
			case HoneywellN6603:
				instance = new BarcodeModelManager(BarcodeModelType.HoneywellN6603);
				break;
			default:
				throw new IllegalStateException();

			}

		}

		return instance;
	}
	
	private final BarcodeDevice driver;
	/**
	 * A null type is rejected with IllegalArgumentException. The driver is fixed here for the life
	 * of the instance.
	 */
	private BarcodeModelManager(BarcodeModelType barcodeModel)
			throws NullPointerException {
		if (barcodeModel == null)
			throw new IllegalArgumentException();
		driver = barcodeModel.getDevice();
	}

	/**
	 * 获取条码驱动模块
	 */
	synchronized public BarcodeDevice getDriver() {
		return driver;
	}

}
