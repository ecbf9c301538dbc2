/*
 * An InstanceProvider under another name, adding no members of its own.
 */
package factory

import inject.InstanceProvider

interface InstanceFactory : InstanceProvider
