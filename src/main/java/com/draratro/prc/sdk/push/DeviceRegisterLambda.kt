/*
 * Invoking this calls PushDeviceRegister.request with the stored register, the stored listener and
 * true.
 */
package com.draratro.prc.sdk.push

internal class DeviceRegisterLambda(
    val register: PushDeviceRegister,
    val listener: PushDeviceRegister.OnCompleteListener
) {

    suspend operator fun invoke() {
        PushDeviceRegister.request(register, true, listener)
    }
}
