<html><head><meta http-equiv="Content-Type" content="text/html; charset=gb2312"><title>搜索</title></head>
<body>
 <table>
  <tbody>
   <tr><td>歌名</td><td>歌手</td></tr>
   <tr height="24"><td><a href="http://ok.wo99.net/song/5011.html">夜航船 伴奏</a></td><td><a href="http://www.wo99.net/singer/1.html">周远</a></td></tr>
   <tr height="24"><td><a href="http://ok.wo99.net/song/5012.html">灯塔 伴奏</a></td><td><a href="http://www.wo99.net/singer/2.html">杜若</a></td></tr>
  </tbody>
 </table>
</body></html>
