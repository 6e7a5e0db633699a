// Stand-in of the host platform: the user service a FilterBuilder may ask; the stand-in filters need none.
package kd.bos.servicehelper.user;

public class UserService {
}
