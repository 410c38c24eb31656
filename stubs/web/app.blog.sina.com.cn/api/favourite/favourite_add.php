{"code": "0", "msg": "ok"}
